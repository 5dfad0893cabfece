/*
 * Manages a stack of screens whose top is the one shown on the MIDlet's display. push and pop show
 * the new top at once, while setRoot only replaces the stack, so refresh must follow to show it.
 * Alerts go over the current top without entering the stack.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Navigator
{
	private Stack screens;
	private Display display;

	public Navigator(MIDlet app)
	{
		display = Display.getDisplay(app);
		screens = new Stack();
	}

	public final void refresh()
	{
		Displayable instance;
		instance = (Displayable) screens.peek();
		display.setCurrent(instance);
	}

	public final void setRoot(Displayable value)
	{
		screens.removeAllElements();
		screens.push(value);
	}

	public final void push(Displayable instance)
	{
		screens.push(instance);
		display.setCurrent(instance);
	}

	public final void pop()
	{
		Displayable instance;
		// When at most one screen is held, App.quit is called before popping.
		if (screens.size() <= 1)
		{
			App.quit();
		}
		screens.pop();
		instance = (Displayable) screens.peek();
		display.setCurrent(instance);
	}

	public final void popTo(Displayable instance)
	{
		Displayable top;
		top = (Displayable) screens.peek();
		// instance must be in the stack: screens above it are popped until it is on top, and it
		// stays there.
		while (top != instance)
		{
			screens.pop();
			top = (Displayable) screens.peek();
		}
		display.setCurrent(top);
	}

	public final Displayable current()
	{
		Displayable result;
		result = (Displayable) screens.peek();
		return result;
	}

	public final void showAlert(String title, String text, Image image,
			AlertType type)
	{
		final Alert instance = new Alert(title, text, image, type);
		// The alert shows over the current screen and returns to it when dismissed. It is set after
		// the screen changes already requested, which would otherwise replace it at once.
		display.callSerially(new Runnable()
		{
			public void run()
			{
				display.setCurrent(instance, current());
			}
		});
	}

	public final int depth()
	{
		return screens.size();
	}

	public final void pauseAll()
	{
		Enumeration items;
		items = screens.elements();
		while (items.hasMoreElements())
		{
			Object item = items.nextElement();
			// Every DayEditorCanvas held gets releaseDay, not only the top screen.
			if (item instanceof DayEditorCanvas)
				((DayEditorCanvas) item).releaseDay();
		}
	}
};
