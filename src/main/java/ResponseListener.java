/**
 * Receives the text that a picker, an emoticon list or an HTTP request hands back.
 */
public interface ResponseListener {
    public void receiveText(String str);
}
