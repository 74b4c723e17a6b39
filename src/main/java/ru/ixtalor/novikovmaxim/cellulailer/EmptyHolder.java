/*
 * Declares no fields or methods, so an instance carries no state.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

class EmptyHolder
{
}
