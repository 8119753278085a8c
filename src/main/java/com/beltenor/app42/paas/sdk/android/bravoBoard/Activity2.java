/*
 * Activity2 is an App42Response that holds one activity's user, item, status, comment, creation
 * time and id. It also holds the activity's tags. Tag is an inner class, and each new Tag adds
 * itself to the tags list of the Activity2 that created it, so the list fills up as tags are
 * built. Callers never add tags themselves.
 */
package com.beltenor.app42.paas.sdk.android.bravoBoard;

import com.beltenor.app42.paas.sdk.android.App42Response;

import java.util.ArrayList;
import java.util.Date;

public class Activity2 extends App42Response{
	    public String userId;
	    public String activityId;
	    public String itemId;
	    public String status;
	    public String comment;
	    public Date createdOn;
	    
	    /**
	     * Tags are added here by the Tag constructor. getTags returns this same list, so changes
	     * made to it through getTags show up here.
	     */
	    public ArrayList<Tag> tags = new ArrayList<Tag>(); 
	
	    /**
	     * Tag is a non-static inner class, so it can only be created through an Activity2
	     * instance, as in activity.new Tag().
	     */
	    public class Tag
	    {
			public String name;
			public String type;
			public String value;

		    public Tag() {
				// Registration happens at construction, before any field is set. A Tag is in the
				// list even if it is never filled in.
				tags.add(this);
			}

			public String getValue() {
				return value;
			}

			public String getType() {
				return type;
			}

			public String getName() {
				return name;
			}

			public void setValue(String value) {
				this.value = value;
			}

			public void setType(String type) {
				this.type = type;
			}

			public void setName(String name) {
				this.name = name;
			}
	    }
	    
	    public void setUserId(String userId){
	        this.userId = userId;
	    }
	    
	    public String getActivityId() {
			return activityId;
		}

		public String getComment() {
			return comment;
		}

		public Date getCreatedOn() {
			return createdOn;
		}

		public String getItemId() {
			return itemId;
		}
		
		public String getStatus() {
			return status;
		}

	    
	    public String describe(){
	    	// Unset fields are printed as "null" by string concatenation. createdOn is printed in
	    	// Date's default toString form.
	    	return ("UserId :"+userId+" : ItemId : "+itemId+" : Status : "+status+" : Comment : "+comment+" : CreatedOn : "+createdOn+" : activityId : "+activityId );
	    }
	    
	    public ArrayList<Tag> getTags() {
	        return tags;
	    }
	    
	    public String getUserId(){
	        return userId ;
	    }
	    
	    public void setActivityId(String activityId) {
			this.activityId = activityId;
		}
	    
	    public void setComment(String comment) {
			this.comment = comment;
		}
	    
	    public void setCreatedOn(Date createdOn) {
			this.createdOn = createdOn;
		}
	    
	    public void setItemId(String itemId) {
			this.itemId = itemId;
		}
	    
	    public void setStatus(String status) {
			this.status = status;
		}
	    
	    /**
	     * Only Tags created after this call go into the new list. Tags created earlier stay in the
	     * old list.
	     */
	    public void setTags(ArrayList<Tag> tags) {
			this.tags = tags;
		}

}
