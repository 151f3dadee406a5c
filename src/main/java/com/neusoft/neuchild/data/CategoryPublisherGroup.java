package com.neusoft.neuchild.data;

/**
 * The partner row of the category search page; it carries no data.
 */
public class CategoryPublisherGroup extends CategoryGroupBase {
}
