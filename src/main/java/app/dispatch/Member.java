package app.dispatch;

/**
 * A type that Dispatcher names in its signatures; nothing in the app calls Dispatcher.
 */
public class Member {
}
