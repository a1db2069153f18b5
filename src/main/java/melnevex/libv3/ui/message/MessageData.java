/*
 * Holds one message's id, image URL, subtitle, title and description, fixed at construction since
 * there are no setters. The item views read the URL, title and description.
 */
package melnevex.libv3.ui.message;

public class MessageData
{
	private int    id;
	private String imageUrl;
	private String subtitle;
	private String title;
	private String description;

	public MessageData(int id, String imageUrl, String subtitle, String title, String description)
	{
		this.id = id;
		this.imageUrl = imageUrl;
		this.subtitle = subtitle;
		this.title = title;
		this.description = description;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public int getId()
	{
		return id;
	}
}
