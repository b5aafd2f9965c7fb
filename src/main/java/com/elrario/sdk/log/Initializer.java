/*
 * Empty class whose package-private constructor Logger calls in its static initializer.
 */
package com.elrario.sdk.log;

public class Initializer {
  Initializer(){}
}
