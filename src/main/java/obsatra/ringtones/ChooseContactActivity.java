package obsatra.ringtones;

/**
 * The contact picker that RingtoneView starts on platforms older than API level 5.
 */
public class ChooseContactActivity extends ChooseContactActivity2 {
}
