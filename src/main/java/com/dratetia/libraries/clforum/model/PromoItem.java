/*
 * Holds one promotion entry (source, titles, prices, link, counts and two colored labels) built
 * from a flat string map. The constructor copies the text fields as they are, parses ispost,
 * buycount and count into ints with 0 as the fallback, and gathers the tag_ and mark_ prefixed
 * keys into PromoTag and PromoMark objects. The topic field is written only through setTopic.
 */
package com.dratetia.libraries.clforum.model;

import java.util.Map;

/**
 * 促销信息描述类
 */
public class PromoItem {
	private String	 	id;
	private String 	source; 		/*来源*/
	private String 	name; 			/*标题*/
	private String 	title; 			/*短描述*/
	private String 	description; 	/*描述*/
	/**
	 * Prices stay as the map's text, with no parsing or formatting here; a missing key leaves
	 * null.
	 */
	private String 	cprice; 		/*优惠后价格*/
	private String 	oprice; 		/*优惠前价格*/
	private int 	ispost; 		/*是否需要包邮*/
	private String 	picture; 		/*图片地址*/
	private String 	url; 			/*目标地址*/
	private int 	buycount; 		/*购买数量*/
	private int 	count; 			/*售卖数量*/
	private String 	jtexts; 		/*评语*/
	private PromoTag 	tag;			/*标签*/
	private PromoMark 	mark;			/*标记*/
	private PromoTopic 	topic;			/*相关贴信息*/
	
	/**
	 * Holds a title plus foreground and background color strings, filled from the tag_title,
	 * tag_fcolor and tag_bcolor keys; the colors are stored unparsed.
	 */
	public static class PromoTag {
		private String title;
		private String fcolor;
		private String bcolor;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getFcolor() {
			return fcolor;
		}
		public void setFcolor(String fcolor) {
			this.fcolor = fcolor;
		}
		public String getBcolor() {
			return bcolor;
		}
		public void setBcolor(String bcolor) {
			this.bcolor = bcolor;
		}
	}
	
	/**
	 * Has the same shape as PromoTag and is filled from the mark_ prefixed keys.
	 */
	public static class PromoMark {
		private String title;
		private String fcolor;
		private String bcolor;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getFcolor() {
			return fcolor;
		}
		public void setFcolor(String fcolor) {
			this.fcolor = fcolor;
		}
		public String getBcolor() {
			return bcolor;
		}
		public void setBcolor(String bcolor) {
			this.bcolor = bcolor;
		}
	}
	
	/**
	 * The map constructor does not fill this type; it has to be attached with setTopic.
	 */
	public static class PromoTopic {
		private String username; 	/*推荐用户*/
		private String avatar; 	/*推荐用户头像*/
		private String content; 	/*推荐贴内容*/
		private String jtexts; 		/*推荐贴、评语*/
		private String url; 		/* 相关贴url*/
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	/**
	 * A null map leaves every field at its Java default, including a null tag and mark. A non-null
	 * map always gets a PromoTag and a PromoMark, even when all their keys are missing, so
	 * getTag() is non-null although its title may be null.
	 */
	public PromoItem(Map<String, String> data) {
		if (data != null) {
			this.setId(data.get("id"));
			this.setSource(data.get("source"));
			this.setName(data.get("name"));
			this.setTitle(data.get("title"));
			this.setDescription(data.get("description"));
			this.setCprice(data.get("cprice"));
			this.setOprice(data.get("oprice"));
			try {
				// Integer.parseInt throws NumberFormatException on null or non-numeric text, and
				// the catch stores 0 instead. For example, "1" gives 1, while a missing key or
				// "yes" gives 0.
				this.setIspost(Integer.parseInt(data.get("ispost")));
			} catch(Exception e) {
				this.setIspost(0);
			}
			this.setPicture(data.get("picture"));
			this.setUrl(data.get("url"));
			
			// If buycount or count fails to parse, that field stays 0.
			try {
				this.setBuycount(Integer.parseInt(data.get("buycount")));
			} catch(Exception e) {
				this.setBuycount(0);
			}
			try {
				this.setCount(Integer.parseInt(data.get("count")));
			} catch(Exception e) {
				this.setCount(0);
			}
			
			this.setJtexts(data.get("jtexts"));
			
			PromoTag	tag = new PromoTag();
			tag.setBcolor(data.get("tag_bcolor"));
			tag.setFcolor(data.get("tag_fcolor"));
			tag.setTitle(data.get("tag_title"));
			this.setTag(tag);
			
			PromoMark	mark = new PromoMark();
			mark.setTitle(data.get("mark_title"));
			mark.setBcolor(data.get("mark_bcolor"));
			mark.setFcolor(data.get("mark_fcolor"));
			this.setMark(mark);
		}
	}

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCprice() {
		return cprice;
	}

	public String getOprice() {
		return oprice;
	}

	public int getIspost() {
		return ispost;
	}

	public String getPicture() {
		return picture;
	}

	public String getUrl() {
		return url;
	}

	public int getBuycount() {
		return buycount;
	}

	public int getCount() {
		return count;
	}

	public String getJtexts() {
		return jtexts;
	}

	public PromoTag getTag() {
		return tag;
	}

	public PromoMark getMark() {
		return mark;
	}

	public PromoTopic getTopic() {
		return topic;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCprice(String cprice) {
		this.cprice = cprice;
	}

	public void setOprice(String oprice) {
		this.oprice = oprice;
	}

	public void setIspost(int ispost) {
		this.ispost = ispost;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setBuycount(int buycount) {
		this.buycount = buycount;
	}

	public void setJtexts(String jtexts) {
		this.jtexts = jtexts;
	}

	public void setTag(PromoTag tag) {
		this.tag = tag;
	}

	public void setMark(PromoMark mark) {
		this.mark = mark;
	}

	public void setTopic(PromoTopic topic) {
		this.topic = topic;
	}
	
	
}
