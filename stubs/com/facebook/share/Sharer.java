/* Stand-in for the Facebook Android SDK 4.x's Sharer: holds the share result type. */
package com.facebook.share;

public interface Sharer {

	/** A finished share; postId is the id of the post made. */
	final class Result {
		/**
		 * No getPostId here, unlike the SDK's Sharer.Result.
		 */
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		@Override
		public String toString() {
			return "{Sharer.Result postId:" + postId + "}";
		}
	}
}
