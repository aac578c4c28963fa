#!/usr/bin/env python3
"""Gradle-like resolution of Android (AAR/KMP) dependencies using Maven only for downloads.

Maven cannot resolve androidx graphs correctly: poms reference AAR-only artifacts with
type jar, KMP root modules need Gradle-metadata redirects ("available-at"), and exact
ranges like [1.7.6] conflict.  This script reads the Gradle .module files (falling back
to .pom), applies highest-version-wins plus dependencyConstraints, and writes a flat
lock file (g:a:v:ext[:classifier]) that pom.xml lists with <exclusions>*</exclusions>.

usage: lock_android_deps.py roots.txt android-deps.lock
"""
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
_fetched = set()


def vkey(v):
    v = v.strip()
    main, _, qual = v.partition('-')
    nums = [int(x) if x.isdigit() else 0 for x in re.split(r'[.]', main)]
    nums += [0] * (6 - len(nums))
    return (nums, (1, '') if not qual else (0, qual))


def vmax(a, b):
    return a if b is None or vkey(a) >= vkey(b) else b


def clean_version(spec):
    spec = spec.strip()
    if spec.startswith('[') or spec.startswith('('):
        lo = spec.strip('[]()').split(',')[0].strip()
        return lo or None
    return spec


def path(g, a, v, ext):
    return os.path.join(M2, g.replace('.', '/'), a, v, f'{a}-{v}.{ext}')


def fetch(coords):
    """Download .module and .pom (plus parents) for coords with one Maven call."""
    need = [c for c in coords if c not in _fetched]
    if not need:
        return
    deps = []
    for g, a, v in need:
        _fetched.add((g, a, v))
        for t in ('pom', 'module'):
            if t == 'module' and os.path.exists(path(g, a, v, 'module') + '.lastUpdated'):
                continue
            if os.path.exists(path(g, a, v, t)):
                continue
            deps.append(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                        f'<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                        f'</exclusion></exclusions></dependency>')
    if not deps:
        return
    import time; t0 = time.time()
    d = tempfile.mkdtemp(prefix='lockfetch')
    with open(os.path.join(d, 'pom.xml'), 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId>'
                '<version>1</version><dependencies>' + ''.join(deps) + '</dependencies></project>')
    subprocess.run(['mvn', '-B', '-q', 'dependency:resolve'], cwd=d, stdout=subprocess.DEVNULL,
                   stderr=subprocess.DEVNULL)
    print(f'  fetched {len(deps)} files in {time.time()-t0:.1f}s: {need[:3]}', file=sys.stderr)


# ---------- pom handling ----------
NS = '{http://maven.apache.org/POM/4.0.0}'


def _t(e, name):
    x = e.find(NS + name)
    if x is None:
        x = e.find(name)
    return x.text.strip() if x is not None and x.text else None


_pomcache = {}


def load_pom(g, a, v):
    k = (g, a, v)
    if k in _pomcache:
        return _pomcache[k]
    p = path(g, a, v, 'pom')
    if not os.path.exists(p):
        fetch([k])
    if not os.path.exists(p):
        _pomcache[k] = None
        return None
    root = ET.parse(p).getroot()
    props, mgmt = {}, {}
    par = root.find(NS + 'parent')
    if par is not None:
        pg, pa, pv = _t(par, 'groupId'), _t(par, 'artifactId'), _t(par, 'version')
        pp = load_pom(pg, pa, pv)
        if pp:
            props.update(pp['props'])
            mgmt.update(pp['mgmt'])
    props['project.version'] = props['version'] = v
    props['project.groupId'] = g
    pr = root.find(NS + 'properties')
    if pr is not None:
        for c in pr:
            props[c.tag.replace(NS, '')] = (c.text or '').strip()

    def interp(s):
        if s is None:
            return None
        for _ in range(5):
            s2 = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
            if s2 == s:
                break
            s = s2
        return s

    dm = root.find(NS + 'dependencyManagement')
    if dm is not None:
        for d in dm.iter(NS + 'dependency'):
            mgmt[(interp(_t(d, 'groupId')), interp(_t(d, 'artifactId')))] = interp(_t(d, 'version'))
    deps = []
    ds = root.find(NS + 'dependencies')
    if ds is not None:
        for d in ds.findall(NS + 'dependency'):
            dg, da = interp(_t(d, 'groupId')), interp(_t(d, 'artifactId'))
            dv = interp(_t(d, 'version')) or mgmt.get((dg, da))
            scope = _t(d, 'scope') or 'compile'
            if scope not in ('compile', 'runtime') or (_t(d, 'optional') == 'true') or not dv:
                continue
            deps.append((dg, da, clean_version(dv), _t(d, 'classifier')))
    res = {'props': props, 'mgmt': mgmt, 'deps': deps, 'packaging': _t(root, 'packaging') or 'jar'}
    _pomcache[k] = res
    return res


# ---------- module handling ----------
BAD_PLATFORMS = {'common', 'native', 'js', 'wasm'}


def score(attrs):
    if attrs.get('org.gradle.usage') != 'java-runtime':
        return None
    if attrs.get('org.gradle.category', 'library') != 'library':
        return None
    pt = attrs.get('org.jetbrains.kotlin.platform.type')
    if pt in BAD_PLATFORMS:
        return None
    s = {'androidJvm': 4, 'jvm': 2}.get(pt, 0)
    s += {'release': 1, 'debug': -5}.get(attrs.get('com.android.build.api.attributes.BuildTypeAttr'), 0)
    s += {'android': 2, 'standard-jvm': 1}.get(attrs.get('org.gradle.jvm.environment'), 0)
    return s


def describe(g, a, v):
    """-> dict(deps=[(g,a,v,classifier)], constraints=[(g,a,v)], file=(ext, classifier) or None)."""
    p = path(g, a, v, 'module')
    if not os.path.exists(p) and not os.path.exists(p + '.lastUpdated'):
        fetch([(g, a, v)])
    if os.path.exists(p):
        m = json.load(open(p))
        best = None
        for var in m.get('variants', []):
            s = score(var.get('attributes', {}))
            if s is not None and (best is None or s > best[0]):
                best = (s, var)
        if best is None:
            return {'deps': [], 'constraints': [], 'file': None}
        var = best[1]
        if 'available-at' in var:
            at = var['available-at']
            return {'redirect': (at['group'], at['module'], at['version'])}
        deps, cons = [], []
        for d in var.get('dependencies', []):
            if d.get('attributes', {}).get('org.gradle.category') in ('platform', 'enforced-platform'):
                continue
            ver = d.get('version', {})
            vv = ver.get('strictly') or ver.get('requires') or ver.get('prefers')
            if not vv:
                continue
            deps.append((d['group'], d['module'], clean_version(vv), None))
        for c in var.get('dependencyConstraints', []):
            ver = c.get('version', {})
            vv = ver.get('strictly') or ver.get('requires') or ver.get('prefers')
            if vv:
                cons.append((c['group'], c['module'], clean_version(vv)))
        f = None
        for fl in var.get('files', []):
            name = fl['name']
            base, ext = name.rsplit('.', 1)
            pre = f'{a}-{v}'
            cls = base[len(pre) + 1:] if base.startswith(pre + '-') else None
            f = (ext, cls)
            break
        return {'deps': deps, 'constraints': cons, 'file': f}
    pom = load_pom(g, a, v)
    if pom is None:
        return None
    pk = pom['packaging']
    f = None if pk == 'pom' else (('aar' if pk == 'aar' else 'jar'), None)
    return {'deps': pom['deps'], 'constraints': [], 'file': f}


def fv(forced, ga):
    return forced.get(ga) or forced.get((ga[0], '*'))


def resolve(roots, forced):
    want = {}      # (g,a) -> version requested (max)
    for g, a, v in roots:
        want[(g, a)] = vmax(v, want.get((g, a)))
    desc = {}
    for it in range(50):
        # walk graph from roots with current selection
        seen, cons = set(), {}
        stack = [(g, a) for g, a, _ in roots]
        missing, unresolved = [], []
        while stack:
            ga = stack.pop()
            if ga in seen:
                continue
            seen.add(ga)
            v = fv(forced, ga) or want[ga]
            k = (ga[0], ga[1], v)
            if k not in desc:
                if k not in _fetched and not os.path.exists(path(*k, 'module')) and not os.path.exists(path(*k, 'module') + '.lastUpdated'):
                    missing.append(k)
                    continue
                desc[k] = describe(*k)
            d = desc[k]
            if d is None:
                unresolved.append(k)
                continue
            if 'redirect' in d:
                rg, ra, rv = d['redirect']
                want[(rg, ra)] = vmax(rv, want.get((rg, ra)))
                stack.append((rg, ra))
                continue
            for dg, da, dv, _cls in d['deps']:
                if not dv or (dg, da) in EXCLUDED:
                    continue
                want[(dg, da)] = vmax(dv, want.get((dg, da)))
                stack.append((dg, da))
            for cg, ca, cv in d['constraints']:
                cons.setdefault((cg, ca), []).append(cv)
        if missing:
            print(f'round {it}: fetching {len(missing)} modules', file=sys.stderr)
            fetch(missing)
            continue
        changed = False
        for ga, vs in cons.items():
            if ga in seen:
                for cv in vs:
                    nv = vmax(cv, want.get(ga))
                    if nv != want.get(ga):
                        want[ga] = nv
                        changed = True
        if not changed and unresolved:
            raise SystemExit(f'no metadata for {unresolved}')
        if not changed and all((g, a, fv(forced, (g, a)) or want[(g, a)]) in desc for (g, a) in seen):
            break
    out = []
    for ga in sorted(seen):
        v = fv(forced, ga) or want[ga]
        d = desc[(ga[0], ga[1], v)]
        if 'redirect' in d or d['file'] is None:
            continue
        ext, cls = d['file']
        out.append(f'{ga[0]}:{ga[1]}:{v}:{ext}' + (f':{cls}' if cls else ''))
    return out


EXCLUDED = set()   # '-g:a' lines: never followed (e.g. native runtimes that cannot load on the JVM)


def main():
    roots, forced = [], {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        if line.startswith('-'):
            EXCLUDED.add(tuple(line[1:].split(':')[:2]))
            continue
        force = line.startswith('!')
        g, a, v = line.lstrip('!').split(':')[:3]
        if a != '*':
            roots.append((g, a, v))
        if force:
            forced[(g, a)] = v
    fetch(roots)
    lock = resolve(roots, forced)
    with open(sys.argv[2], 'w') as f:
        f.write('# generated by tools/lock_android_deps.py - do not edit\n')
        f.write('\n'.join(lock) + '\n')
    print(f'{len(lock)} artifacts -> {sys.argv[2]}')


if __name__ == '__main__':
    main()
