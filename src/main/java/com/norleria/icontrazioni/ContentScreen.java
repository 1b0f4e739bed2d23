/*
 * Declares a package-private subclass of Contraction that adds nothing of its own.
 */
package com.norleria.icontrazioni;

class ContentScreen extends Contraction {

}
