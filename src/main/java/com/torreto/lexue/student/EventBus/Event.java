/*
 * Carries one integer user id, set at construction and read through its getter.
 */
package com.torreto.lexue.student.EventBus;

public class Event {
    int user_id;

    public Event(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }
}
