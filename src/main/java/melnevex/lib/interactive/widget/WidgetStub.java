/*
 * An empty class with no fields or methods.
 */
package melnevex.lib.interactive.widget;

public class WidgetStub
{
}
