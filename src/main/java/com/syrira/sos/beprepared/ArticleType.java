package com.syrira.sos.beprepared;

/**
 * Values compared against Article.getType() when building the article nav title.
 */
public final class ArticleType {
	
	/**
	 * The question category for role.
	 */
	public static final int ROLE_QTYPE = 1;
	
	/**
	 * The question category for what is it.
	 */
	public static final int WHAT_IS_IT_QTYPE = 2;
	
	/**
	 * The question category for how to.
	 */
	public static final int HOW_TO_QTYPE = 3;
}
