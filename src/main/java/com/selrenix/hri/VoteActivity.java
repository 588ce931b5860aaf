/*
 * A fixed-address page screen that loads the voting page into webViewVote.
 */
package com.selrenix.hri;

/**
 * The Vote & Win tab: the voting page.
 */
public class VoteActivity extends PageActivity {

	public VoteActivity() {
		super(R.layout.activity_vote, R.id.webViewVote, "http://app.vendor.example/vote/");
	}
}
