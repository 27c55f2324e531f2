/*
 * Stand-in for the IDE's OpenTools API (messages). Not the real API: the title under which the
 * message view groups messages.
 */
package com.borland.primetime.ide;

public class MessageCategory {
    final String title;

    public MessageCategory(String title) {
        this.title = title;
    }
}
