package com.neusoft.neuchild.xuetang.teacher.data;

import java.io.Serializable;
import java.util.List;

/**
 * A moment of the class circle. The comments say what each value is.
 */
public class TaskDetail extends BaseItem {
    /** Moment id. */
    private int taskId;
    /** Kind: 1 text, 2 pictures, 3 composition. */
    private int sequence;
    /** Time posted. */
    private String title;
    /** True when the user has collected it. */
    private boolean published;
    /** True when its author deleted it. */
    private boolean hidden;
    /** Author. */
    private MediaResource cover;
    /** Text. */
    private String summary;
    /** Picture URLs. */
    private List<String> tags;
    /** Composition shared in it. */
    private CompositionInfo composition;
    /** True when the user liked it. */
    private boolean completed;
    /** People who liked it. */
    private List<MediaResource> resources;
    /** True when the user commented on it. */
    private boolean locked;
    /** Comments. */
    private List<Attachment> attachments;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public MediaResource getCover() {
        return cover;
    }

    public void setCover(MediaResource cover) {
        this.cover = cover;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public CompositionInfo getComposition() {
        return composition;
    }

    public void setComposition(CompositionInfo composition) {
        this.composition = composition;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public List<MediaResource> getResources() {
        return resources;
    }

    public void setResources(List<MediaResource> resources) {
        this.resources = resources;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * A comment on a moment.
     */
    public static class Attachment implements Serializable {
        /** Who wrote it. */
        private MediaResource resource;
        /** Comment id. */
        private int index;
        /** Text. */
        private String name;
        /** Time written. */
        private String path;

        public MediaResource getResource() {
            return resource;
        }

        public void setResource(MediaResource resource) {
            this.resource = resource;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
