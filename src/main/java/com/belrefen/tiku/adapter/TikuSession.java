/*
 * Holds shared state for the question-bank screens as public fields on a session object. Static
 * slots keep the current session, a previous one saved by releaseCurrent, a backup and an
 * alternate. getInstance and getAlternate create their session lazily. releaseCurrent and
 * restorePrevious let a nested flow run on a fresh session and then hand the earlier one back.
 * Screens read and write the fields directly, so values stay until they are overwritten or the
 * session is dropped.
 */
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
	 * Session returned by getInstance; it is null after releaseCurrent or clearAll until the next
	 * getInstance call.
	 */
	private static TikuSession current;
	/**
	 * Set only by releaseCurrent and emptied by restorePrevious; clearAll does not touch it.
	 */
	private static TikuSession previous;
	/**
	 * Never assigned here; clearAll sets it to null.
	 */
	private static TikuSession backup;
	private static TikuSession alternate;

	/**
	 * Static, so these values are shared across all sessions and survive releaseCurrent and
	 * clearAll.
	 */
	public static boolean pendingSync = false;
	public static short pendingCode = 0;

	private TikuSession() {
	}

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
	 * Writes to the current session, creating one if needed, whichever instance this is called on.
	 * It stores fixed codes, then sends UI event 5 to the given fragment.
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
		// A second call before restorePrevious replaces the saved session, with null if no current
		// session exists.
		previous = current;
		current = null;
	}

	/**
	 * 回到 releaseCurrent 之前的 session（相似题页关闭时，原来的做题继续用它）
	 */
	public static void restorePrevious() {
		// Does nothing when nothing was saved, and leaves current as it is.
		if (previous != null) {
			current = previous;
			previous = null;
		}
	}

	/**
	 * Drops current, backup and alternate; the next getInstance or getAlternate starts fresh.
	 */
	public void clearAll() {
		current = null;
		backup = null;
		alternate = null;
	}

	public boolean loaded = false;

	/**
	 * -1 until a screen sets an index.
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
	 * Starts at -1; setQuestionsAndNotify sets it to 132.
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
	 * Only the field reference is volatile; reads and writes inside the SparseArray are not made
	 * atomic.
	 */
	public volatile SparseArray<Question> questionMap = new SparseArray<Question>();
	public Question question;
	public Question.Video video;

	public List<Question> questionsQ;
	public List<Question> questionsR;

	/**
	 * 当前试卷：pdId 为做题记录（paper data）id，pdlid 为交卷记录（paper data log）id，报告页按这两个
	 * id 请求；paperId 为交卷时提交的试卷 id。其余由 QuestionRequestBase 从 paper 中读出，runtime 为
	 * 考试时长（秒，倒计时从此开始）。
	 */
	public int pdId;
	public int pdlid;
	public int paperId;
	public String paperType;
	public int itemCount;
	public String subjectId;
	public String paperTitle;
	public int runtime;
	/** 试卷来源：4 为模拟/真题列表 */
	public int paperSource;
	/** 从模拟题列表开始做题后置位，返回列表时刷新 */
	public boolean paperStarted;
	/** 要购买的付费试卷 id */
	public int mockPaperId;

	/** 交卷时的试卷类型 etype（0 时按 countVal）；11 为经典模式 */
	public int examType;
	/**
	 * 页面进入方式：78 为查看解析（答题卡不显示交卷），80 为考试交卷后进入报告（报告页弹出问卷），
	 * 报告页关闭时置 -1。
	 */
	public short examMode;
	/** 有未交的答案，离开做题页时提示交卷 */
	public boolean needSubmit;
	/** 已用时间（秒） */
	public int speedTime;
	public boolean answerChanged;
	public boolean answering;
	public boolean submitted;
	/** 答题卡（106）显示的已答题目和其中的错题 */
	public List<Question> sheetQuestions;
	public List<Question> wrongQuestions;
	/** 要放大显示的图片地址 */
	public String zoomImage;

	/** 分类页标题（当前所选分类） */
	public String categoryTitle;
	public int categoryMode;
	/** 智能组卷历史需要刷新 */
	public boolean needRefresh;
	/** 付费试卷列表需要刷新 */
	public boolean needRefreshVip;

	/** 考点页当前的章、节位置，以及全部/已掌握/未掌握三个考点列表 */
	public int chapterPosition;
	public int sectionPosition;
	public List<TestPoint> chapterTestPoints;
	public List<TestPoint> knownTestPoints;
	public List<TestPoint> unknownTestPoints;
	public boolean testPointChanged;

	public boolean needRelogin;
	/** 订单页的进入方式，-1 为未指定 */
	public int entryMode = -1;
	/** 试卷订单有变化，订单页返回时刷新 */
	public boolean paperOrderChanged;
}
