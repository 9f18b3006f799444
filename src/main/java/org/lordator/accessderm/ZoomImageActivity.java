/*
 * Shows the case images full screen in a swipeable gallery, starting at the position passed in the
 * intent. The images come from a BitmapDataHolder sent as the "HOLDER" extra, and GalleryAdapter
 * reads its list on each call, so replacing bitmapHolder and notifying the adapter redraws the
 * gallery. A selection listener keeps galleryPos current, and that value drives the title and the
 * left and right arrow buttons. While the activity is in the foreground, a receiver turns push
 * messages into alert dialogs and image update broadcasts into a gallery refresh, passing both
 * through handler so they run on the main thread.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lordator.accessderm.data.BitmapDataHolder;
import org.lordator.accessderm.util.ApplicationData;

public class ZoomImageActivity extends Activity
{
	
	private static final int	CREATE_GALLERY	= 2;
	private static final int	SHOW_PUSH_ALERT	= 3;
	private static final int	UPDATE_GALLERY	= 4;
	/**
	 * Index of the selected image, set only by the gallery's selection listener; the arrows and
	 * the title read it.
	 */
	int							galleryPos;
	private int					startPos		= 0;
	BitmapDataHolder			bitmapHolder	= null;
	/**
	 * Push messages are copied into a Message bundle under "MESSAGE" for SHOW_PUSH_ALERT. An image
	 * update replaces bitmapHolder only when the broadcast carries a holder, but it refreshes the
	 * gallery either way.
	 */
	BroadcastReceiver			receiver		= new BroadcastReceiver()
												{
													@Override
													public void onReceive(Context context, Intent intent)
													{
														if (intent.getAction().equalsIgnoreCase(
																CommonUtilities.DISPLAY_MESSAGE_ACTION))
														{
															String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
															Bundle bundle = new Bundle();
															Message message = new Message();
															message.what = SHOW_PUSH_ALERT;
															bundle.putString("MESSAGE", newMessage);
															message.setData(bundle);
															handler.sendMessage(message);
															
														}
														else if (intent.getAction()
																.equalsIgnoreCase(CaseDetailsActivity.IMAGEUPDATED))
														{
															BitmapDataHolder dataHolder = (BitmapDataHolder) intent
																	.getSerializableExtra("HOLDER");
															if (dataHolder != null)
															{
																bitmapHolder = dataHolder;
															}
															handler.sendEmptyMessage(UPDATE_GALLERY);
														}
													}
												};
	private Handler				handler			= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														super.handleMessage(msg);
														
														switch (msg.what)
														{
														
															case CREATE_GALLERY :
																createGallery();
																break;
															case SHOW_PUSH_ALERT :
																Bundle bundle = msg.getData();
																if (bundle != null)
																{
																	String newMessage = bundle.getString("MESSAGE");
																	showPushAlert(newMessage);
																}
																break;
															
															case UPDATE_GALLERY :
																galleryAdapter.notifyDataSetChanged();
																break;
														}
													}
												};
	GalleryComponent			gallery			= null;
	GalleryAdapter					galleryAdapter	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image_gallery_layout);
		Intent intent = getIntent();
		if (intent != null)
		{
			startPos = intent.getIntExtra("POS", 0);
			bitmapHolder = (BitmapDataHolder) intent.getSerializableExtra("HOLDER");
			// The gallery is built from a posted message, so createGallery runs on the main thread
			// after onCreate has returned and the layout is set.
			handler.sendEmptyMessage(CREATE_GALLERY);
		}
		ImageView leftHeaderbutton = (ImageView) findViewById(R.id.header_bar_left_img);
		leftHeaderbutton.setVisibility(View.VISIBLE);
		leftHeaderbutton.setImageResource(R.drawable.back_button);
		leftHeaderbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ZoomImageActivity.this.finish();
			}
		});
		ImageView rightMove = (ImageView) findViewById(R.id.rightscroll);
		rightMove.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Moves one image right only while a next index exists; for example, with 5 images
				// and galleryPos 4, the test 4 + 1 < 5 fails and nothing happens. The selection
				// listener then updates galleryPos.
				if (galleryPos + 1 < bitmapHolder.getBmpDataList().size())
					gallery.setSelection(galleryPos + 1);
				
			}
		});
		ImageView leftMove = (ImageView) findViewById(R.id.leftscroll);
		leftMove.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stops at the first image, index 0.
				if (galleryPos - 1 >= 0)
					gallery.setSelection(galleryPos - 1);
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The receiver is registered in onResume and removed here, so broadcasts are handled only
		// while the activity is in the foreground.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(receiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		registerReceiver(receiver, new IntentFilter(CaseDetailsActivity.IMAGEUPDATED));
	}
	
	void showPushAlert(String message)
	{
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(message);
		dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Method to set up the gallery with its adapter and select the image the activity was opened with.
	 */
	private void createGallery()
	{
		gallery = (GalleryComponent) findViewById(R.id.gallery);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				
				galleryPos = position;
				updateTitle();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// An existing adapter is kept if the gallery is built again, since the adapter reads
		// bitmapHolder directly.
		if (galleryAdapter == null)
			galleryAdapter = new GalleryAdapter(getLayoutInflater());
		gallery.setAdapter(galleryAdapter);
		// Select the image at the position passed in the intent.
		gallery.setSelection(startPos);
	}
	
	/**
	 * Method called to update the title details for an image.
	 */
	private void updateTitle()
	{
		TextView imgTitle = (TextView) findViewById(R.id.imgTitle);
		// Fills the title format with the 1-based position, the image count and the selected
		// caption; for example, the third of five images gives "3" and "5". galleryPos must be a
		// valid index into the current list.
		String title = String.format(getString(R.string.zoom_image_title), Integer.toString(galleryPos + 1), Integer
				.toString(bitmapHolder.getBmpDataList().size()), bitmapHolder.getBmpDataList().get(galleryPos)
				.getCaption());
		imgTitle.setText(title);
	}
	
	/** Adapter to create the gallery. */
	class GalleryAdapter extends BaseAdapter
	{
		private LayoutInflater	inflater		= null;
		
		/**
		 * Constructor to initialise different values.
		 * @param layoutInflater Inflater object to create view dynamically
		 */
		public GalleryAdapter(LayoutInflater layoutInflater)
		{
			inflater = layoutInflater;
		}
		
		@Override
		public int getCount()
		{
			
			return bitmapHolder.getBmpDataList().size();
		}
		
		@Override
		public Object getItem(int position)
		{
			
			return bitmapHolder.getBmpDataList().get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			
			// Items have no stable IDs, and every position reports 0.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.gallery_item_for_zoom, null);
			
			TouchImageView imageView = (TouchImageView) view.findViewById(R.id.galleryImage);
			ProgressBar pBar = (ProgressBar) view.findViewById(R.id.galleryProgressBar);
			
			// An empty local file name shows the progress bar in place of the image; otherwise the
			// file is decoded into a bitmap and shown. The local file name must not be null.
			if (bitmapHolder.getBmpDataList().get(position).getLocalFileName().equals(""))
			{
				imageView.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
			}
			else
			{
				Bitmap bitmap = ApplicationData.getBitMapfromFile(bitmapHolder.getBmpDataList().get(position)
						.getLocalFileName(), ZoomImageActivity.this, 456, 760);
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				pBar.setVisibility(View.GONE);
			}
			
			// Each item fills the gallery's full width and height.
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			return view;
		}
	}
}
