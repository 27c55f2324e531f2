/*
 * Stand-in for the IDE's OpenTools API (messages). Not the real API: one line of text for the
 * message view.
 */
package com.borland.primetime.ide;

public class Message {
    final String text;

    public Message(String text) {
        this.text = text;
    }
}
