/*
 * Starts question-bank network requests and relays their outcomes to a caller-supplied
 * TaskListener. Each start method reports onTaskStart with its type code, builds the request
 * around a new TaskResultHandler, keeps it in a field and starts it. When a request calls back,
 * the handler splits the code into task id and result and picks the matching field by id. For some
 * types it writes the returned questions into the shared TikuSession, then it reports onTaskFinish
 * or onTaskError with the same type code. The question loader differs: it reports through
 * ProgressCallback and is not kept in a field.
 */
package com.belrefen.tiku.task;

import android.content.Context;

import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.ChargePaperRequest;
import com.belrefen.tiku.request.FavoriteRequest;
import com.belrefen.tiku.request.PaperCreateRequest;
import com.belrefen.tiku.request.PaperExportRequest;
import com.belrefen.tiku.request.QuestionInfoLoader;
import com.belrefen.tiku.request.QuestionListTask;
import com.belrefen.tiku.request.RepeatExamRequest;
import com.belrefen.tiku.request.SubmitOneByOneRequest;
import com.belrefen.tiku.request.SubmitPaperRequest;
import com.belrefen.util.http.BackListener;

import java.util.List;

/**
 * Holds at most one request of each kind, and starting another of the same kind replaces the
 * field, so its handler reads the newer request.
 */
public class TaskLauncher {

	/**
	 * Submits the paper as type 8, passing name and second to the request; the result comes back
	 * through handleContentResult.
	 */
	public SubmitPaperRequest startContentTask(String name, int second, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 8);
		}

		contentTask = new SubmitPaperRequest(new TaskResultHandler(listener), (short) 8, name, second);
		contentTask.start();
		return contentTask;
	}

	public SubmitOneByOneRequest startListTask(TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 4);
		}
		listTask = new SubmitOneByOneRequest(new TaskResultHandler(listener), (short) 4);
		listTask.start();

		return listTask;
	}

	/**
	 * Type 2305 request stored in reportTask; its result is handled by handleChargeResult, not
	 * handleReportResult.
	 */
	public ChargePaperRequest startReportTask(int userExamDetailsId, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 2305);
		}

		reportTask = new ChargePaperRequest(userExamDetailsId, (short) 2305, new TaskResultHandler(listener));
		reportTask.start();
		return reportTask;
	}

	/**
	 * countVal is written to TikuSession before the request starts, as in the knowledge and error
	 * starts; the exam point id is sent as a string.
	 */
	public PaperCreateRequest startExerciseTask(int count, int examPointId, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 256);
		}

		TikuSession.getInstance().countVal = count;
		exerciseTask = new PaperCreateRequest(new TaskResultHandler(listener), 	(short) 256, String.valueOf(examPointId));
		exerciseTask.start();
		return exerciseTask;
	}

	/**
	 * Runs the loader with a ProgressCallback instead of a TaskResultHandler, so type 16 never
	 * reaches onTaskError here and the loader is kept in no field.
	 */
	public QuestionInfoLoader startSubmitTask(Context context, List<Question> questions, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 16);
		}

		QuestionInfoLoader loader = new QuestionInfoLoader(context, questions, new ProgressCallback(listener));
		loader.start();
		return loader;
	}

	public PaperExportRequest startKnowledgeTask(int count, int challengeType,
			int reviewerUid, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 512);
		}

		TikuSession.getInstance().countVal = count;
		knowledgeTask = new PaperExportRequest(new TaskResultHandler(listener), (short) 512, challengeType, reviewerUid);
		knowledgeTask.start();
		return knowledgeTask;
	}

	public FavoriteRequest startExamTask(int examPointId, boolean status, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 1);
		}
		// true maps to 2 and false to 1 for the request.
		int params = status == true ? 2 : 1;
		examTask = new FavoriteRequest(examPointId, params, new TaskResultHandler(listener),
				(short) 1);
		examTask.start();
		return examTask;
	}

	public QuestionListTask startChapterTask(Chapter chapter, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 2);
		}
		chapterTask = new QuestionListTask(chapter, new TaskResultHandler(listener), (short) 2);
		chapterTask.start();
		return chapterTask;
	}

	public RepeatExamRequest startErrorTask(int count, int paperId, TaskListener listener) {
		if (listener != null) {
			listener.onTaskStart((short) 1024);
		}
		TikuSession.getInstance().countVal = count;
		errorTask = new RepeatExamRequest(new TaskResultHandler(listener), (short) 1024, paperId);
		errorTask.start();
		return errorTask;
	}

	/**
	 * Each field holds the latest request of its kind; the handlers read results from these
	 * fields, not from the callback.
	 */
	private QuestionListTask chapterTask;

	private SubmitPaperRequest contentTask;

	private SubmitOneByOneRequest listTask;

	private ChargePaperRequest reportTask;

	private PaperCreateRequest exerciseTask;

	private PaperExportRequest knowledgeTask;

	private FavoriteRequest examTask;

	private RepeatExamRequest errorTask;

	/**
	 * Callback contract shared by every start method: taskType is the same code passed to
	 * onTaskStart, and onTaskError adds the result code and the request's message.
	 */
	public interface TaskListener {
		public void onTaskError(short taskType, int code, String hint);

		public void onTaskStart(short taskType);

		public void onTaskFinish(short taskType);
	}

	private class ProgressCallback implements QuestionInfoLoader.ProgressListener {
		private TaskListener listener;

		public ProgressCallback(TaskListener listener) {
			this.listener = listener;
		}

		/**
		 * Every progress report, whatever total and count are, is relayed as onTaskFinish for type
		 * 16, so the listener may be told more than once.
		 */
		@Override
		public void onProgress(int total, int count) {
			if (listener != null) {
				listener.onTaskFinish((short) 16);
			}
		}
	}

	/**
	 * A new instance is created for each started request and carries that request's listener,
	 * while results are read from the outer launcher's fields.
	 */
	private class TaskResultHandler implements BackListener {

		private TaskListener listener;

		public TaskResultHandler(TaskListener listener) {
			this.listener = listener;
		}

		private void handleChapterResult(int code) {
			// The null check skips results whose field was already cleared; on success the
			// chapter's questions become the session's question list.
			if (chapterTask != null) {
				if (code == 0) {
					TikuSession.getInstance().questions = chapterTask.questions;
					if (listener != null) {
						listener.onTaskFinish((short) 2);
					}
				} else {
					if (listener != null) {
						listener.onTaskError((short) 2, code, chapterTask.message);
					}
				}
				// Clearing the field after reporting makes a repeated callback for type 2 do
				// nothing.
				chapterTask = null;
			}
		}

		/**
		 * Handles type 4, the listTask from startListTask; unlike the chapter handler, it leaves
		 * listTask set after reporting.
		 */
		private void handleReportResult(int code) {
			if (listTask != null) {
				if (code == 0) {
					if (listener != null) {
						listener.onTaskFinish((short) 4);
					}
				} else {
					if (listener != null) {
						listener.onTaskError((short) 4, code, listTask.message);
					}
				}
			}
		}

		/**
		 * The listener is checked before branching, and the field is cleared whether the code is
		 * success or error.
		 */
		private void handleExamResult(int code) {
			if (examTask != null) {
				if (listener != null) {
					if (code == 0) {
						listener.onTaskFinish((short) 1);
					} else {
						listener.onTaskError((short) 1, code, examTask.message);
					}
				}
				examTask = null;
			}
		}

		private void handleContentResult(int code) {
			if (contentTask != null) {
				if (code == 0) {
					if (listener != null) {
						listener.onTaskFinish((short) 8);
					}
				} else {
					if (listener != null) {
						listener.onTaskError((short) 8, code, contentTask.message);
					}
				}
			}
		}

		private void handleErrorResult(int code) {
			if (errorTask != null) {
				if (code == 0) {
					TikuSession.getInstance().questions = errorTask.questions;
					// statusCode 132 is set alongside the questions, as in the knowledge and
					// exercise handlers.
					TikuSession.getInstance().statusCode = 132;
					if (listener != null) {
						listener.onTaskFinish((short) 1024);
					}
				} else {
					if (listener != null) {
						listener.onTaskError((short) 1024, code, errorTask.message);
					}
				}
				errorTask = null;
			}
		}

		private void handleKnowledgeResult(int code) {
			if (knowledgeTask != null) {
				if (code == 0) {
					TikuSession.getInstance().questions = knowledgeTask.questions;
					TikuSession.getInstance().statusCode = 132;
					if (listener != null) {
						listener.onTaskFinish((short) 512);
					}
				} else {
					if (listener != null) {
						listener.onTaskError((short) 512, code, knowledgeTask.message);
					}
				}
				knowledgeTask = null;
			}
		}

		private void handleExerciseResult(int code) {
			if (exerciseTask != null) {
				if (code == 0) {
					TikuSession.getInstance().questions = exerciseTask.questions;
					TikuSession.getInstance().statusCode = 132;
					if (listener != null) {
						listener.onTaskFinish((short) 256);
					}
				} else {
					if (listener != null) {
						listener.onTaskError((short) 256, code, exerciseTask.message);
					}
				}
				exerciseTask = null;
			}
		}

		/**
		 * Handles type 2305, the paid-paper list (reportTask).
		 */
		private void handleChargeResult(int code) {
			// reportTask stays set after reporting, as listTask and contentTask do.
			if (reportTask != null) {
				if (code == 0) {
					if (listener != null) {
						listener.onTaskFinish((short) 2305);
					}
				} else {
					if (listener != null) {
						listener.onTaskError((short) 2305, code, reportTask.message);
					}
				}
			}
		}

		@Override
		public void onTaskBack(short typeCode) {
			short code = BaseHttpTask.getResultCode(typeCode);
			short type = BaseHttpTask.getTaskId(typeCode);
			// Ids with no case are ignored, so a type added to a start method also needs a case
			// here.
			switch (type) {
				case 4:
					handleReportResult(code);
					break;
				case 8:
					handleContentResult(code);
					break;
				case 256:
					handleExerciseResult(code);
					break;
				case 512:
					handleKnowledgeResult(code);
					break;
				case 1:
					handleExamResult(code);
					break;
				case 2:
					handleChapterResult(code);
					break;
				case 1024:
					handleErrorResult(code);
					break;
				case 2305:
					handleChargeResult(code);
					break;
				default:
					break;
			}
		}
	}
}
