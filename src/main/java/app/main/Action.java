/*
 * A callback with one method, execute, that takes no arguments and returns nothing.
 */
package app.main;

interface Action
{
    void execute();
}
