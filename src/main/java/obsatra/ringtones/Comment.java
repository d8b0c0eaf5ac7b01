/*
 * Plain holder for one comment's username, date and body, all public fields.
 */
package obsatra.ringtones;

public class Comment {
	public String username = "";
	public String date = "";
	public String body = "";
		
	public Comment(String username, String date, String body) {
		this.username = username;
		this.date = date;
		this.body = body;
	}
}
