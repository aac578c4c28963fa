/*
 * Empty final class with no members, carrying no state or behavior.
 */
package com.calvoto.ggdr;

public final class MainApplication_ComponentTreeDeps {
}
