/*
 * Stand-in for the IDE's OpenTools API (messages). Not the real API: a read-only text area that
 * collects messages, one line each, prefixed by their category.
 */
package com.borland.primetime.ide;

import javax.swing.JTextArea;

public class MessageView extends JTextArea {
    MessageView() {
        setEditable(false);
    }

    public void addMessage(MessageCategory category, Message message) {
        append("[" + category.title + "] " + message.text + "\n");
    }
}
