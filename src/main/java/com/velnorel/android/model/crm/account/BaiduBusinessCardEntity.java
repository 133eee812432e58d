/*
 * Holds a log id, an int count and one WordsResult whose fields are string lists; nothing here
 * ties the count to how many entries that WordsResult holds.
 */
package com.velnorel.android.model.crm.account;

public class BaiduBusinessCardEntity {

	private long log_id;

	private int words_result_num;

	private WordsResult words_result;

	public void setLogId(long log_id) {
		this.log_id = log_id;
	}

	public long getLogId() {
		return log_id;
	}

	public void setWordsResultNum(int words_result_num) {
		this.words_result_num = words_result_num;
	}

	public int getWordsResultNum() {
		return words_result_num;
	}

	public void setWordsResult(WordsResult words_result) {
		this.words_result = words_result;
	}

	public WordsResult getWordsResult() {
		return words_result;
	}

}
