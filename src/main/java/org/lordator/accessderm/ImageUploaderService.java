/*
 * Runs a background worker that, for each queued case, deletes the files marked for removal and
 * then uploads the case's images, reporting results through the listeners given with the case.
 * onCreate acquires a partial wake lock and starts one worker thread; callers bind, reach the
 * service through LocalBinder, and call initService to enqueue a case. The worker polls the queue
 * while isServiceRunning is true and handles cases one at a time in the order they were added.
 * onDestroy clears the flag, releases the wake lock and interrupts the worker so it stops even
 * while sleeping.
 */
package org.lordator.accessderm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.data.BitmapDataHolder;
import org.lordator.accessderm.network.caselist.DeleteFileHelper;
import org.lordator.accessderm.network.caselist.IResponseUploadImage;
import org.lordator.accessderm.network.caselist.ImageUploaderHelper;
import org.lordator.accessderm.xml.caselist.DeleteFileRequest;
import org.lordator.accessderm.xml.caselist.IResponseDeleteFile;

public class ImageUploaderService extends Service {

	private static final String TAG = "ImageUploaderService";

	/**
	 * Returned from onBind; LocalBinder.getService gives a bound caller in the same process a
	 * direct reference to this service, which is how initService is reached.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Set in onCreate and onStartCommand and cleared only in onDestroy; the worker loop keeps
	 * running while it is true.
	 */
	private boolean isServiceRunning = false;

	// initService adds on the caller's thread while the worker polls, so the queue is concurrent.
	private Queue<ImageDataHolder> mHolderQueue = new ConcurrentLinkedQueue<ImageUploaderService.ImageDataHolder>();

	/**
	 * Held from onCreate until onDestroy so that the CPU keeps running the worker while the screen
	 * is off.
	 */
	private PowerManager.WakeLock mCpuLock = null;
	private Thread mUploadThread;

	public class LocalBinder extends Binder {
		ImageUploaderService getService() {
			return ImageUploaderService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind ---");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceRunning = true;
		Log.e(TAG, "onCreate--- Service");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU on but lets the screen turn off; it is acquired with
		// no timeout, so only the release in onDestroy gives it up.
		mCpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cpu_lock");
		mCpuLock.acquire();
		
		// One worker per service instance, started here, so all queued cases share a single thread
		// and are processed one after another.
		mUploadThread = new Thread(new UploadImageThread());
		mUploadThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isServiceRunning = true;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy Deleting images---- Service");
		// Clearing the flag ends the loop at its next check; the interrupt below is what wakes the
		// worker if it is in the one-second sleep.
		isServiceRunning = false;

		if (mCpuLock != null)
			mCpuLock.release();
		
		if (mUploadThread != null) {
			mUploadThread.interrupt();
			mUploadThread = null;
		}
		
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "onUnbind ---- Service");
		return super.onUnbind(intent);
	}

	/**
	 * Only enqueues the case and returns at once; the deletes and uploads happen later on the
	 * worker thread. mGalleryAdapterCounter is the number of bitmap entries to process, counted
	 * from index 0 of the holder's list.
	 */
	public void initService(Context mContext, String mCaseId,
			int mGalleryAdapterCounter, IResponseUploadImage mListener,
			IResponseDeleteFile mDeleteListener,
			BitmapDataHolder mBitmapDataHolder, List<String> mMarkForDeleteList) {

		ImageDataHolder holder = new ImageDataHolder(mGalleryAdapterCounter,
				mListener, mBitmapDataHolder, mContext, mCaseId,
				mMarkForDeleteList, mDeleteListener);

		mHolderQueue.add(holder);
	}

	/**
	 * Runs on the worker thread. An exception while handling one case is reported for that case and
	 * the worker takes the next one; the interrupt from onDestroy is caught outside the while loop
	 * and ends the worker.
	 */
	private synchronized void uploadImages() throws InterruptedException {

		try {

			ImageDataHolder holder;
			ImageUploaderHelper helper;
			BitmapData bitmapData;
			boolean isFailed = false;

			while (isServiceRunning) {

				// With nothing queued the worker sleeps a second and checks again, so a newly
				// added case waits up to about one second before it starts.
				if(mHolderQueue.isEmpty()) {
					Thread.sleep(1000);
					continue;
				}
				
				holder = mHolderQueue.poll();
				// Reset for each case so that a failed upload in one case does not produce a
				// failure report for the next.
				isFailed = false;

				if (holder != null) {
					try {
					// Deletions run before uploads, and each one is reported as
					// "caseId,fileName,caseTitle". The title comes from the first bitmap entry;
					// a case with only deletions has none.
					List<BitmapData> bitmaps = holder.getmBitmapDataHolder().getBmpDataList();
					String caseTitle = bitmaps.isEmpty() ? "" : bitmaps.get(0).getCaseTitle();
					// Deletions run only when both the list and its listener are present;
					// otherwise the case goes straight to uploads.
					if (holder.getmMarkForDeleteList() != null
							&& holder.getmDeleteListener() != null) {
						for (int i = 0; i < holder.getmMarkForDeleteList()
								.size(); i++) {
							DeleteFileRequest request = new DeleteFileRequest(
									holder.getmCaseId(), holder
											.getmMarkForDeleteList().get(i));
							DeleteFileHelper deleteFileHelper = new DeleteFileHelper(
									request, holder.getmDeleteListener());
							// The boolean result alone picks the status; for case "c1", file
							// "f1.jpg" and title "T" the listener receives ("SUCCESS" or "ERROR",
							// "c1,f1.jpg,T").
							boolean isDeleteFileSuccess = deleteFileHelper
									.call();
							if (!isDeleteFileSuccess) {
								holder.getmDeleteListener()
										.onDeleteFileResponse(
												"ERROR",
												holder.getmCaseId()
														+ ","
														+ holder.getmMarkForDeleteList()
																.get(i)
														+ ","
														+ caseTitle);
							} else {
								holder.getmDeleteListener()
										.onDeleteFileResponse(
												"SUCCESS",
												holder.getmCaseId()
														+ ","
														+ holder.getmMarkForDeleteList()
																.get(i)
														+ ","
														+ caseTitle);
							}

						}
					}

					// Entries 0 to counter-1 are read from the list; if the list is shorter, the
					// index exception lands in the per-case catch and the case is reported as
					// failed.
					for (int i = 0; i < holder.getmGalleryAdapterCounter(); i++) {

						helper = new ImageUploaderHelper(
								holder.getmUploadListner());
						bitmapData = holder.getmBitmapDataHolder()
								.getBmpDataList().get(i);
						// The display order is the list index and is set before the isUpload
						// check, so entries that are not uploaded still get their position.
						bitmapData.setDisplayOrder(i);

						Log.d(TAG, "In uploadImages file to upload ....."
								+ bitmapData.getLocalFileName());

						if (bitmapData != null && bitmapData.isUpload()) {
							Log.d(TAG,
									"Upload image started for "
											+ holder.getmCaseId() + " "
											+ bitmapData.getLocalFileName());
							String ret = helper.uploadImage(bitmapData,
									holder.getmCaseId(), holder.getmContext());
							// A null result or one containing "error" marks the case failed but
							// does not stop the loop, so the remaining images are still tried and
							// the failure is reported once afterwards.
							if (ret == null || ret.contains("error")) {
								isFailed = true;
							}

						}
					}

					// Report a failure once all images of the case are processed
					if (isFailed)
						holder.getmUploadListner().onResponseUploadImage(
								"ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD",
								holder.getmCaseId());

					Log.e(TAG, "Image Uploading finished for "
							+ holder.getmCaseId());
					} catch (Exception e) {
						// A case that fails midway is reported like a failed upload, and the worker goes
						// on with the next case.
						e.printStackTrace();
						holder.getmUploadListner().onResponseUploadImage(
								"ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD",
								holder.getmCaseId());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs uploadImages on the worker thread; the interrupt from onDestroy ends it.
	 */
	class UploadImageThread implements Runnable {

		@Override
		public void run() {
			try {
				uploadImages();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Inputs for one queued case, captured when initService is called and read by the worker when
	 * the case is polled.
	 */
	class ImageDataHolder {

		private int mGalleryAdapterCounter;

		private IResponseUploadImage mUploadListner;

		private BitmapDataHolder mBitmapDataHolder;

		private Context mContext;

		private String mCaseId;

		private List<String> mMarkForDeleteList;

		private IResponseDeleteFile mDeleteListener;

		public ImageDataHolder(int mGalleryAdapterCounter,
				IResponseUploadImage mUploadListner,
				BitmapDataHolder mBitmapDataHolder, Context mContext,
				String mCaseId, List<String> mMarkForDeleteList,
				IResponseDeleteFile mDeleteListener) {
			super();
			this.mGalleryAdapterCounter = mGalleryAdapterCounter;
			this.mUploadListner = mUploadListner;
			this.mBitmapDataHolder = mBitmapDataHolder;
			this.mContext = mContext;
			this.mCaseId = mCaseId;
			this.mMarkForDeleteList = mMarkForDeleteList;
			this.mDeleteListener = mDeleteListener;
		}

		public int getmGalleryAdapterCounter() {
			return mGalleryAdapterCounter;
		}

		public void setmGalleryAdapterCounter(int mGalleryAdapterCounter) {
			this.mGalleryAdapterCounter = mGalleryAdapterCounter;
		}

		public IResponseUploadImage getmUploadListner() {
			return mUploadListner;
		}

		public void setmUploadListner(IResponseUploadImage mUploadListner) {
			this.mUploadListner = mUploadListner;
		}

		public BitmapDataHolder getmBitmapDataHolder() {
			return mBitmapDataHolder;
		}

		public void setmBitmapDataHolder(BitmapDataHolder mBitmapDataHolder) {
			this.mBitmapDataHolder = mBitmapDataHolder;
		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		public String getmCaseId() {
			return mCaseId;
		}

		public void setmCaseId(String mCaseId) {
			this.mCaseId = mCaseId;
		}

		public List<String> getmMarkForDeleteList() {
			return mMarkForDeleteList;
		}

		public void setmMarkForDeleteList(List<String> mMarkForDeleteList) {
			this.mMarkForDeleteList = mMarkForDeleteList;
		}

		public IResponseDeleteFile getmDeleteListener() {
			return mDeleteListener;
		}

		public void setmDeleteListener(IResponseDeleteFile mDeleteListener) {
			this.mDeleteListener = mDeleteListener;
		}

	}
}
