import java.util.Date;

/**
 * Receives the date chosen in DatePickerForm.
 */
public interface DateListener {
    public void setDate(Date date);
}
