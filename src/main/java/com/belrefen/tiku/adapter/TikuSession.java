package com.belrefen.tiku.adapter;

import android.util.SparseArray;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.model.MockPaper;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.tiku.model.ShareInfo;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.model.VipPaper;
import com.belrefen.tiku.model.VipZhibo;

import java.util.List;

/**
 * 公共数据依赖，存放各子模块共用的栏位。注意：及时清空
 * 
 */
public final class TikuSession {

	/**
	 * Static slots. getInstance creates current lazily, and releaseCurrent moves it to previous.
	 */
	private static TikuSession current;
	private static TikuSession previous;
	private static TikuSession backup;
	private static TikuSession alternate;

	public static boolean pendingSync = false;
	public static short pendingCode = 0;

	private TikuSession() {
	}

	/**
	 * Creates a new session after releaseCurrent or clearAll has set current to null.
	 */
	public static final TikuSession getInstance() {
		if (current == null) {
			current = new TikuSession();
		}
		return current;
	}

	public static final TikuSession getAlternate() {
		if (alternate == null) {
			alternate = new TikuSession();
		}
		return alternate;
	}

	/**
	 * Writes to getInstance(), not to this object, so a call on the alternate session still fills
	 * the current one. After that it sends UI event 5.
	 */
	public void setQuestionsAndNotify(List<Question> data, BaseFragment ui) {
		getInstance().questions = data;
		getInstance().statusCode = 132;
		pendingCode = 103;
		ui.sendUIEvent((short) 5);
	}

	/**
	 * 转入前一session
	 */
	public final void releaseCurrent() {
		// The released session stays reachable through previous. The next getInstance call creates
		// a new one.
		previous = current;
		current = null;
	}

	/**
	 * previous is not cleared here.
	 */
	public void clearAll() {
		current = null;
		backup = null;
		alternate = null;
	}

	public boolean loaded = false;

	/**
	 * Starts at -1, before any valid index.
	 */
	public int currentIndex = -1;

	public boolean flagP = false;
	public int countA;
	public int countB;
	public int countC;
	public short typeD;
	public short typeO;
	public int countE;
	public int countF;
	public String titleL;
	public String textN;
	public boolean flagPublic;
	public String textQ;
	public String textT;
	public int indexA;
	public int indexB;
	public int countS;
	public boolean flagT = false;
	public boolean flagU;
	public int countV;
	public int countVal;
	public boolean flagW;
	public String textW;
	public int countX;
	public String textY;
	public String textZ;

	public boolean flagI = false;
	/**
	 * Stays -1 until set. setQuestionsAndNotify sets it to 132.
	 */
	public short statusCode = -1;

	public boolean flagH = false;
	
	public VipZhibo vipZhibo;

	public com.belrefen.tiku.model.Module[] modules;
	public Category category;
	public Chapter chapter;
	public MockPaper mockPaper;
	public VipPaper vipPaper;
	public Recommend recommend;
	public ShareInfo shareInfo;
	public TestPoint testPoint;

	public List<Category> categories;

	public List<TestPoint> testPointsE;
	public List<TestPoint> testPointsF;
	public List<TestPoint> testPointsG;

	public List<Question> questions;
	/**
	 * volatile covers only the reference. Changes made inside the SparseArray are not published by
	 * it.
	 */
	public volatile SparseArray<Question> questionMap;
	public Question question;
	public Question.Video video;

	public List<Question> questionsQ;
	public List<Question> questionsR;
}
