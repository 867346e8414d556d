/*
 * Wraps one BooksModel so it can travel as an event object; the reference is returned exactly as
 * stored.
 */
package com.torreto.lexue.student.EventBus;

import com.torreto.lexue.student.Model.BooksModel;

public class EventBooksModel {
    private BooksModel event;

    public EventBooksModel(BooksModel event) {
        this.event = event;
    }
    public BooksModel getEvent() {
        return event;
    }
}
