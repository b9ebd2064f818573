/*
 * Declares an empty class with no fields or methods.
 */
package com.daltaren.ecoghost;

public final class EcoApp_ComponentTreeDeps {
}
