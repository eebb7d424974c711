// Stand-in for Minecraft's EditBox: keeps its text and refuses text its filter rejects.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String text) {
        if (filter.test(text)) value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** Typing: the text is added at the end if the result passes the filter. */
    public void insertText(String text) {
        // Unlike the game, no cursor or selection is kept to insert at.
        setValue(value + text);
    }

    public String getValue() { return value; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
    }
}
