#!/usr/bin/env python3
"""Runs in generate-sources: explode AARs from android-deps.lock, put their classes on the
class path (target/classes), merge manifests, patch + compile resources with Debian aapt,
and write Robolectric's test_config.properties.

usage: android_prep.py <localRepository> <basedir> <buildDir> <appPackage>
"""
import os, re, shutil, subprocess, sys, zipfile, time
import xml.etree.ElementTree as ET

repo, base, build, app_pkg = sys.argv[1:5]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
t0 = time.time()
aars_dir = os.path.join(build, 'aars')
classes_dir = os.path.join(build, 'classes')
andr = os.path.join(build, 'android')
os.makedirs(classes_dir, exist_ok=True)
os.makedirs(andr, exist_ok=True)

# ---- 1. explode every AAR of the lock file ----
libs = []   # (dir, package)
for line in open(os.path.join(base, 'android-deps.lock')):
    line = line.split('#')[0].strip()
    if not line:
        continue
    parts = line.split(':')
    g, a, v, ext = parts[:4]
    cls = parts[4] if len(parts) > 4 else None
    if ext != 'aar':
        continue
    f = os.path.join(repo, g.replace('.', '/'), a, v, f'{a}-{v}' + (f'-{cls}' if cls else '') + '.aar')
    d = os.path.join(aars_dir, f'{g}_{a}')
    stamp = os.path.join(d, '.stamp')
    if not (os.path.exists(stamp) and open(stamp).read() == f):
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(f) as z:
            for n in z.namelist():
                if n.startswith('jni/') or n.startswith('lint') or n.startswith('prefab/'):
                    continue   # native libs are useless on the JVM
                z.extract(n, d)
        # classes.jar + libs/*.jar -> target/classes (on every compile/test class path)
        jars = [os.path.join(d, 'classes.jar')] + [os.path.join(d, 'libs', j) for j in
                                                   (os.listdir(os.path.join(d, 'libs')) if os.path.isdir(os.path.join(d, 'libs')) else [])]
        for j in jars:
            if os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    for n in z.namelist():
                        if n.endswith('module-info.class') or n.startswith('META-INF/versions/') or \
                                re.match(r'META-INF/[^/]+\.(SF|RSA|DSA|MF)$', n):
                            continue
                        z.extract(n, classes_dir)
        open(stamp, 'w').write(f)
    m = os.path.join(d, 'AndroidManifest.xml')
    pkg = ET.parse(m).getroot().get('package') if os.path.exists(m) else None
    libs.append((d, pkg))

# ---- 2. patch library resources that API-29 aapt cannot compile ----
# attrs newer than framework-res 29 (aapt: "In <declare-styleable> ColorStateListItem, unable to
# find attribute android:lStar"): drop them from the XML, remember the styleables, and re-add the
# attr (framework id from android-all 35) to the generated R.java afterwards - library code such as
# ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar.
NEW_ATTRS = {'lStar': 0x01010647}
patched_styleables = {}   # styleable -> set(attr)
import json
for d, _ in libs:
    rd = os.path.join(d, 'res')
    if not os.path.isdir(rd):
        continue
    memo = os.path.join(d, '.patched.json')   # patching is done once per extraction; remember findings
    if os.path.exists(memo):
        for k, v in json.load(open(memo)).items():
            patched_styleables.setdefault(k, set()).update(v)
        continue
    found = {}
    for root, _, files in os.walk(rd):
        for fn in files:
            if not fn.endswith('.xml'):
                continue
            p = os.path.join(root, fn)
            s = open(p, encoding='utf-8').read()
            s2 = s
            # aapt2-only shorthand <id name="x"/> -> aapt1 <item type="id" name="x"/>
            s2 = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s2)
            s2 = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s2)
            # re-declaring a framework attr with a format: aapt1 says "already defined"
            s2 = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s2)
            s2 = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', s2)
            for at in NEW_ATTRS:
                for blk in re.finditer(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', s2, re.S):
                    if re.search(r'<attr name="android:%s"\s*/>' % at, blk.group(2)):
                        found.setdefault(blk.group(1), set()).add(at)
                s2 = re.sub(r'\s*<attr name="android:%s"\s*/>' % at, '', s2)
                s2 = re.sub(r'\s*<item name="android:%s">[^<]*</item>' % at, '', s2)
                s2 = re.sub(r'\s+android:%s="[^"]*"' % at, '', s2)
            if s2 != s:
                open(p, 'w', encoding='utf-8').write(s2)
    json.dump({k: sorted(v) for k, v in found.items()}, open(memo, 'w'))
    for k, v in found.items():
        patched_styleables.setdefault(k, set()).update(v)

# ---- 3. merge manifests (app + <application> components of libraries) ----
ET.register_namespace('android', ANDROID_NS)
ET.register_namespace('tools', 'http://schemas.android.com/tools')
app_m = ET.parse(os.path.join(base, 'src/main/AndroidManifest.xml'))
app_root = app_m.getroot()
app_el = app_root.find('application')
NAME = '{%s}name' % ANDROID_NS
for d, pkg in libs:
    m = os.path.join(d, 'AndroidManifest.xml')
    if not os.path.exists(m):
        continue
    r = ET.parse(m).getroot()
    # manifest-level permissions (e.g. androidx.core's ${applicationId}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION)
    for c in r:
        if c.tag in ('permission', 'uses-permission') and not any(
                e.tag == c.tag and e.get(NAME) == c.get(NAME) for e in app_root):
            app_root.insert(0, c)
    la = r.find('application')
    if la is None:
        continue
    for c in la:
        if c.tag not in ('activity', 'activity-alias', 'provider', 'service', 'receiver'):
            continue
        same = [e for e in app_el if e.tag == c.tag and e.get(NAME) == c.get(NAME)]
        if not same:
            app_el.append(c)
        else:   # tools:node="merge" (androidx.startup InitializationProvider): union the <meta-data>
            have = {x.get(NAME) for x in same[0]}
            for x in c:
                if x.get(NAME) not in have:
                    same[0].append(x)
merged = os.path.join(andr, 'AndroidManifest.xml')
s = ET.tostring(app_root, encoding='unicode').replace('${applicationId}', app_pkg)
open(merged, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n' + s)

# ---- 4. aapt: one package with app res + every library res (overlay), R.java for all ----
gen = os.path.join(build, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
assets = os.path.join(andr, 'assets')
shutil.rmtree(assets, ignore_errors=True)
os.makedirs(assets)
for d, _ in libs + [(os.path.join(base, 'src/main'), None)]:
    if os.path.isdir(os.path.join(d, 'assets')):
        shutil.copytree(os.path.join(d, 'assets'), assets, dirs_exist_ok=True)
res_dirs = [os.path.join(base, 'src/main/res')] + [os.path.join(d, 'res') for d, _ in libs if os.path.isdir(os.path.join(d, 'res'))]
extra = sorted({p for _, p in libs if p and p != app_pkg})
ap = os.path.join(andr, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '-0', 'tflite', '--auto-add-overlay', '--no-version-vectors',
       '-M', merged, '-I', FRAMEWORK, '-A', assets, '-F', ap, '-J', gen,
       '--extra-packages', ':'.join(extra), '--custom-package', app_pkg]
for r in res_dirs:
    cmd += ['-S', r]
p = subprocess.run(cmd, capture_output=True, text=True)
if p.returncode != 0:
    sys.stderr.write(p.stderr[-20000:])
    sys.exit('aapt failed')

# ---- 4b. re-add removed framework attrs to the styleables of every generated R.java ----
def patch_r(text):
    for sty, attrs in patched_styleables.items():
        m = re.search(r'(public static (?:final )?int\[\] %s = \{)([^}]*)(\};)' % re.escape(sty), text)
        if not m:
            continue
        old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
        new = sorted(set(old) | {NEW_ATTRS[a] for a in attrs})
        remap = {i: new.index(v) for i, v in enumerate(old)}
        text = text[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % v for v in new) + '\n        ' + text[m.end(2):]
        def fix(fm):
            return fm.group(1) + str(remap.get(int(fm.group(2)), int(fm.group(2)))) + ';'
        text = re.sub(r'(public static (?:final )?int %s_\w+\s*=\s*)(\d+);' % re.escape(sty), fix, text)
        add = ''.join('        public static final int %s_android_%s = %d;\n' % (sty, a, new.index(NEW_ATTRS[a]))
                      for a in sorted(attrs) if '%s_android_%s' % (sty, a) not in text)
        text = text.replace(m.group(1), add + '        ' + m.group(1).lstrip(), 1) if add else text
    return text


for root, _, files in os.walk(gen):
    for fn in files:
        if fn == 'R.java':
            p = os.path.join(root, fn)
            t = open(p).read()
            t2 = patch_r(t) if patched_styleables else t
            # aapt's javadoc makes each R.java ~1.7 MB; stripping it cuts javac time a lot
            t2 = re.sub(r'/\*.*?\*/\s*', '', t2, flags=re.S)
            open(p, 'w').write(t2)

# ---- 5. Robolectric config (what AGP writes for unitTests.includeAndroidResources) ----
tc = os.path.join(build, 'test-classes', 'com', 'android', 'tools')
os.makedirs(tc, exist_ok=True)
with open(os.path.join(tc, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={merged}\nandroid_merged_assets={assets}\n'
            f'android_resource_apk={ap}\nandroid_custom_package={app_pkg}\n')
# app R stays a source (kotlinc needs it); library R classes move to r-libs, compiled on their own
libs_gen = os.path.join(build, 'generated-sources', 'r-libs')
shutil.rmtree(libs_gen, ignore_errors=True)
app_dir = os.path.join(gen, *app_pkg.split('.'))
for root, _, files in os.walk(gen):
    if 'R.java' in files and os.path.abspath(root) != os.path.abspath(app_dir):
        dst = os.path.join(libs_gen, os.path.relpath(root, gen))
        os.makedirs(dst, exist_ok=True)
        shutil.move(os.path.join(root, 'R.java'), os.path.join(dst, 'R.java'))
print(f'android_prep: {len(libs)} aars, {len(extra)} R packages, {time.time() - t0:.1f}s')
