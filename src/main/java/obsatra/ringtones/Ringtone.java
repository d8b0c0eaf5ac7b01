/*
 * Holds one ringtone's listing data (text fields, average rating, vote count, and the current
 * user's own rating and comment) and carries it between Android components as a Parcelable.
 * Objects are built in one of three ways: from string fields, with the numbers parsed; from a
 * Parcel through CREATOR; or empty and then filled by setters. The Parcel constructor and
 * writeToParcel must handle the same twelve fields in the same order, so adding a field means
 * changing both.
 */
package obsatra.ringtones;

import android.os.Parcel;
import android.os.Parcelable;

public class Ringtone implements Parcelable{
	private int id;
	private String title;
	private String artist;
	private String ringtone;
	private String thumbnail;
	/**
	 * Kept as the string it arrives as, unlike avgRating and totalVotes, which are parsed to
	 * numbers.
	 */
	private String downloadCount;
	private float avgRating;
	private int totalVotes;
	private String username;
	private String categoryName;
	/**
	 * Defaults of 0 and "" apply unless the twelve-argument or Parcel constructor sets these
	 * fields.
	 */
	private float myRating=0;
	private String myComment="";
	
	
	public Ringtone(){
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift every
	 * later value into the wrong field.
	 */
	public Ringtone(Parcel in){
		
		id = in .readInt();
		title = in.readString();
		artist=in.readString();
		ringtone=in.readString();
		thumbnail=in.readString();
		downloadCount=in.readString();
		avgRating=in.readFloat();
		totalVotes=in.readInt();
		username=in.readString();
		categoryName=in.readString();
		myRating=in.readFloat();
		myComment=in.readString();
	}
	
	/**
	 * id, avgRating and totalVotes are parsed here, so a null or malformed string for any of them
	 * throws out of the constructor; myRating and myComment keep their defaults.
	 */
	public Ringtone(String id, String title,String artist, String ringtone,String thumbnail, String downloadCount,String avgRating, String totalVotes,String username, String categoryName)
	{
		this.id = Integer.parseInt(id);
		this.title = title;
		this.artist=artist;
		this.ringtone=ringtone;
		this.thumbnail=thumbnail;
		this.downloadCount=downloadCount;
		this.avgRating= Float.parseFloat(avgRating);
		this.totalVotes= Integer.parseInt(totalVotes);
		this.username=username;
		this.categoryName=categoryName;
		
		
	}
	
	/**
	 * Same parsing as the ten-argument constructor, except that myRating falls back to 0 on any
	 * parse failure, so "" or null gives 0 instead of throwing.
	 */
	public Ringtone(String id, String title,String artist, String ringtone,String thumbnail, String downloadCount,String avgRating, String totalVotes,String username, String categoryName, String myRating, String myComment)
	{
		this.id = Integer.parseInt(id);
		this.title = title;
		this.artist=artist;
		this.ringtone=ringtone;
		this.thumbnail=thumbnail;
		this.downloadCount=downloadCount;
		this.avgRating= Float.parseFloat(avgRating);
		this.totalVotes= Integer.parseInt(totalVotes);
		this.username=username;
		this.categoryName=categoryName;
		try
		{
			this.myRating=Float.parseFloat(myRating);
		}
		catch(Exception e)
		{
			this.myRating=0;
		}
		this.myComment=myComment;
		
		
	}
	
	/**
	 * Only id, title, artist, thumbnail and avgRating are set, so ringtone, downloadCount,
	 * username and categoryName stay null and totalVotes stays 0.
	 */
	public Ringtone(String id, String title,String artist,String iconURL,String rating)
	{
		this.id = Integer.parseInt(id);
		this.title = title;
		this.artist=artist;
		thumbnail=iconURL;
		
		this.avgRating=Float.parseFloat(rating);
		
	}
	
	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt( id);
		dest .writeString(title);
		dest .writeString(artist);
		dest .writeString(ringtone);
		dest .writeString(thumbnail);
		dest .writeString(downloadCount);
		dest .writeFloat(avgRating);
		dest .writeInt(totalVotes);
		dest .writeString(username);
		dest .writeString(categoryName);
		dest .writeFloat(myRating);
		dest .writeString(myComment);
	}
	
	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so the name
	 * and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<Ringtone> CREATOR
	= new Parcelable.Creator<Ringtone>() {
			public Ringtone createFromParcel(Parcel in) {
				return new Ringtone(in);
			}
	
			public Ringtone[] newArray(int size) {
				return new Ringtone[size];
			}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getRingtone() {
		return ringtone;
	}

	public void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public float getAvgRating() {
		return avgRating;
	}

	public void setAvgRating(float avgRating) {
		this.avgRating = avgRating;
	}

	public int getTotalVotes() {
		return totalVotes;
	}

	public void setTotalVotes(int totalVotes) {
		this.totalVotes = totalVotes;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public float getMyRating() {
		return myRating;
	}

	public void setMyRating(float myRating) {
		this.myRating = myRating;
	}

	public String getMyComment() {
		return myComment;
	}

	public void setMyComment(String myComment) {
		this.myComment = myComment;
	}

	@Override
	public String toString() {
		// Null fields print as "null"; for example, title "Song", artist "Band", downloadCount
		// "12" and avgRating 3.5 give "Song - Band - 12 - 3.5".
		StringBuilder b= new StringBuilder(String.valueOf(title)).append(" - ").append(artist).append(" - ").append(downloadCount).append(" - ").append(avgRating);
		return b.toString();
	}
	
	
	
	
	
}
