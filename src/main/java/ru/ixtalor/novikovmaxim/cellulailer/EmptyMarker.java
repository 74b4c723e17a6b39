/*
 * Declares an empty package-private class with no fields or methods.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

class EmptyMarker {}
