package obsatra.ringtones;

/**
 * One ringtone category as the server lists it.
 */
public class Category {
	private String id;
	private String name;

	public Category(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
