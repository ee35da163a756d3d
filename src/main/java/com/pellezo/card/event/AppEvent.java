package com.pellezo.card.event;

/** Base of the app's EventBus events; screens showing the own card refresh on any of them. */
public class AppEvent {
}
