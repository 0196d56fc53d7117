package dradatra.library.base;

/**
 * LiveData content that is handed out once: getContentIfNotHandled() returns it the first time and
 * null after that, while peekContent() always returns it.
 */
public class Event<T> {

    private final T content;
    private boolean handled = false;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) return null;
        handled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }
}
