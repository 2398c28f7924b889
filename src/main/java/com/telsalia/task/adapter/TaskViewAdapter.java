/*
 * Builds the scrolling task-detail screen from one TaskRewardData. Position 0 is a merchant and
 * task header, then comes one row per task step, and then, only when comments exist, a title row
 * and one row per comment. getItemViewType maps each step's type string to a row kind, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder casts the holder back to that
 * kind and calls its setData with an index into stepList or commentList. The holders share the
 * adapter's stepList, commentList and taskData, and most step actions work only once taskData says
 * the user has joined and its status is "4" or "1". Picture picking and text entry are handed to
 * the hosting TaskViewActivity, and one full-screen popup is built once and reused to enlarge step
 * pictures.
 */
package com.telsalia.task.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskCloseActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.base.PictureUtil;
import com.telsalia.task.data.TaskExtendData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.TaskStepData;
import com.telsalia.task.data.UserProfileData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Row layout by position, with S steps and C comments: 0 is the header, 1..S are steps, S+1 is the
 * title row and S+2..S+1+C are comments. The last two groups exist only when C > 0. Example: S=3
 * and C=2 give 7 rows, with the title at 4 and the comments at 5 and 6.
 */
public class TaskViewAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflation, Picasso loads, toasts and starting activities. Several click paths cast
     * it to Activity or TaskViewActivity, so it has to be that activity and not an application
     * context.
     */
    private Context mContext;
    /**
     * Read by every holder at bind and click time, and replaced by updateRecycler. The step
     * holders call getAlreadyJoin, getStatus and getType on it without the null check that
     * HeaderViewHolder makes.
     */
    private TaskRewardData taskData;
    /**
     * Created on the first enlargeImage call together with popupView, then reused for every later
     * enlargement.
     */
    private PopupWindow bigImageWindow;
    private View popupView;
    /**
     * Holds the latest Picasso target made by SaveCode. Picasso keeps only a weak reference to a
     * Target, so this field keeps the anonymous target alive until onBitmapLoaded runs.
     */
    private Target saveTarget;

    /**
     * View-type ids returned by getItemViewType. STEP_HEADER also serves as the fallback for step
     * types the switch does not know.
     */
    private static final int STEP_HEADER = 0;
    private static final int STEP_URL = 1;
    private static final int STEP_PIC_SHOW = 2;
    private static final int STEP_PIC_SUBMIT = 3;
    private static final int STEP_INFO = 4;
    private static final int STEP_TITLE = 5;
    private static final int STEP_COMMENT = 6;

    /**
     * Number of rows before the first step, so step index = adapter position - HEADER_NUM.
     */
    private static final int HEADER_NUM = 1;
    /**
     * Both lists start empty so that getItemCount and the index checks work even when taskData or
     * its lists are null.
     */
    private List<TaskStepData> stepList = new ArrayList<>();
    private List<TaskExtendData.DataBean> commentList = new ArrayList<>();

    /**
     * A null taskData or null lists leave the empty default lists in place; only non-null lists
     * replace them.
     */
    public TaskViewAdapter(Context mContext, TaskRewardData taskData) {
        this.mContext = mContext;
        this.taskData = taskData;
        if (taskData != null) {
            if (taskData.getStep() != null) {
                this.stepList = taskData.getStep();
            }
            if (taskData.getComment() != null) {
                this.commentList = taskData.getComment();
            }
        }
    }

    /**
     * Replaces the task and rebinds every row. A null step or comment list in the new data keeps
     * the previous list instead of clearing it, so stale steps or comments can stay on screen.
     */
    public void updateRecycler(TaskRewardData taskRewardData) {
        this.taskData = taskRewardData;
        if (taskData != null) {
            if (taskData.getStep() != null) {
                this.stepList = taskData.getStep();
            }
            if (taskData.getComment() != null) {
                this.commentList = taskData.getComment();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Takes a step index, not an adapter position, and moves it past the header: step 2 refreshes
     * adapter position 3. A null list keeps the current one, and only that single row is rebound.
     */
    public void updateRecyclerItem(int position, List<TaskStepData> stepList) {
        if (stepList != null)
            this.stepList = stepList;
        notifyItemChanged(position + HEADER_NUM);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the title row. It is counted only when there is at least one comment, so
        // an empty comment list shows neither heading nor comments.
        if (commentList.size() > 0) {
            return stepList.size() + HEADER_NUM + 1 + commentList.size();
        } else {
            return stepList.size() + HEADER_NUM;
        }
    }

    /**
     * Must stay in step with onBindViewHolder, which casts the holder by the same stepType
     * mapping. An unknown stepType yields STEP_HEADER; onBindViewHolder then binds nothing for
     * that row, so the header layout is shown unfilled there.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return STEP_HEADER;
        } else if (position > 0 && position < stepList.size() + HEADER_NUM) {
            // position - 1 turns the adapter position into a step index, valid because HEADER_NUM
            // is 1.
            String stepType = stepList.get(position - 1).getStepType();
            switch (stepType) {
                case "setUrl":
                case "copyData":
                    return STEP_URL;
                case "setPic":
                case "setCode":
                    return STEP_PIC_SHOW;
                case "collectPic":
                    return STEP_PIC_SUBMIT;
                case "collectInfo":
                    return STEP_INFO;
                default:
                    return STEP_HEADER;
            }
        } else if (position == stepList.size() + HEADER_NUM) {
            return STEP_TITLE;
        } else {
            return STEP_COMMENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with a null parent, so the root's layout_ attributes from XML are not applied
        // and the RecyclerView's layout manager supplies default LayoutParams for each item.
        if (viewType == STEP_HEADER) {
            return new TaskViewAdapter.HeaderViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_step_header, null, false));
        }
        if (viewType == STEP_URL) {
            return new UrlViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_step_url, null, false));
        }
        if (viewType == STEP_PIC_SHOW) {
            return new ShowViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_step_pic_show, null, false));
        }
        if (viewType == STEP_PIC_SUBMIT) {
            return new SubmitViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_step_pic_submit, null, false));
        }
        if (viewType == STEP_INFO) {
            return new InfoViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_step_info, null, false));
        }
        if (viewType == STEP_TITLE) {
            return new TitleViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_step_title, null, false));
        }
        if (viewType == STEP_COMMENT) {
            return new CommentViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_task_step_comment, null, false));
        }
        // Not reached for the seven ids getItemViewType can return; any other id would hand
        // RecyclerView a null holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on getItemViewType having chosen the matching holder class for this
        // same position and step type.
        if (position == 0) {
            // 步骤0头部商家信息
            ((TaskViewAdapter.HeaderViewHolder) holder).setData();
        } else if (position > 0 && position < stepList.size() + HEADER_NUM) {
            // 步骤（position - 1）
            int i = position - 1;
            String stepType = stepList.get(i).getStepType();
            // Same string mapping as getItemViewType; an unknown step type falls through with no
            // binding at all.
            switch (stepType) {
                case "setUrl":
                case "copyData":
                    ((UrlViewHolder) holder).setData(i);
                    break;
                case "setPic":
                case "setCode":
                    ((ShowViewHolder) holder).setData(i);
                    break;
                case "collectPic":
                    ((SubmitViewHolder) holder).setData(i);
                    break;
                case "collectInfo":
                    ((InfoViewHolder) holder).setData(i);
                    break;
            }
        } else if (position == stepList.size() + HEADER_NUM) {
            ((TitleViewHolder) holder).setData(1);
        } else {
            // The comment index skips the header, the steps and the title row. With 3 steps,
            // position 5 gives 5 - 1 - 1 - 3 = 0, the first comment.
            int commentNum = position - 1 - HEADER_NUM - stepList.size();
            ((CommentViewHolder) holder).setData(commentNum);
        }
    }

    /**
     * Row for "setUrl" and "copyData" steps. It shows the link or data text and one button whose
     * label and action depend on the step type.
     */
    private class UrlViewHolder extends RecyclerView.ViewHolder {
        private TextView stepNumber;
        private TextView stepTitle;
        private TextView setUrl;
        private TextView openUrl;

        private UrlViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            setUrl = itemView.findViewById(R.id.setUrl);
            openUrl = itemView.findViewById(R.id.openUrl);
        }

        /**
         * i is the step index; the step number shown to the user is i + 1.
         */
        public void setData(final int i) {
            if (stepList != null) {
                final String stepType = stepList.get(i).getStepType();
                stepNumber.setText(String.valueOf(i + 1));
                stepTitle.setText(stepList.get(i).getTitle());
                // Both the text and the button label are set in each branch, so a holder recycled
                // from the other step type never keeps the wrong label.
                if (stepType.equals("setUrl")) {
                    setUrl.setText(stepList.get(i).getUrl());
                    openUrl.setText("打开链接");
                } else {
                    setUrl.setText(stepList.get(i).getData());
                    openUrl.setText("复制数据");
                }

                // The listener is replaced on every bind and captures this bind's i and stepType,
                // so it always acts on the step now shown.
                openUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The join state is read at click time, so it follows whatever taskData
                        // holds when the button is pressed.
                        if (taskData.getAlreadyJoin()) {
                            if (stepType.equals("setUrl")) {
                                // Opening the link also needs status "4" or "1"; any other status
                                // makes the tap do nothing and show no message. Copying has no
                                // status check, only the join check.
                                if (taskData.getStatus().equals("4") || taskData.getStatus().equals("1")) {
                                    // Opens the stored URL through ACTION_VIEW with whichever app
                                    // handles that URI.
                                    Uri uri = Uri.parse(stepList.get(i).getUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(intent);
                                }
                            } else {
                                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clip label "tag" is only a description; the copied text is
                                // the step's data field.
                                ClipData clipData = ClipData.newPlainText("tag", stepList.get(i).getData());
                                clipboardManager.setPrimaryClip(clipData);
                                Toast toast = Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            Toast.makeText(mContext, "请先报名,再做任务!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Row for "setPic" and "setCode" steps. A "setCode" row shows a code image that can be
     * long-pressed to decode it or saved to storage. A "setPic" row shows a picture that opens in
     * the enlarge popup when tapped.
     */
    private class ShowViewHolder extends RecyclerView.ViewHolder {
        private TextView stepNumber;
        private TextView stepTitle;
        private ImageView setPic;
        private TextView picTips;
        private TextView saveCode;
        /**
         * The tip text and save-button visibility as inflated from the layout. They are captured
         * once in the constructor so a holder recycled from a "setCode" row can be put back to the
         * "setPic" look.
         */
        private CharSequence defaultTips;
        private int defaultSaveVisibility;

        private ShowViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            picTips = itemView.findViewById(R.id.picTips);
            setPic = itemView.findViewById(R.id.setPic);
            saveCode = itemView.findViewById(R.id.saveCode);
            defaultTips = picTips.getText();
            defaultSaveVisibility = saveCode.getVisibility();
        }

        public void setData(final int i) {
            if (stepList != null) {
                String picUrl = stepList.get(i).getPic();
                // Relative picture paths get the task host put in front, while paths starting with
                // "http" and null are kept as they are. Example: "a/b.png" becomes the host
                // followed by "a/b.png".
                if (picUrl != null && !picUrl.startsWith("http")) {
                    picUrl = "https://task.example/" + stepList.get(i).getPic();
                }
                final String stepType = stepList.get(i).getStepType();
                // Each branch clears the listener the other type sets. Holders are reused across
                // both types, so without this a "setPic" row could keep a long-press decoder.
                if (stepType.equals("setCode")) {
                    picTips.setText("长按识别");
                    saveCode.setVisibility(View.VISIBLE);
                    setPic.setOnClickListener(null);
                } else {
                    picTips.setText(defaultTips);
                    saveCode.setVisibility(defaultSaveVisibility);
                    setPic.setOnLongClickListener(null);
                }

                stepNumber.setText(String.valueOf(i + 1));
                stepTitle.setText(stepList.get(i).getTitle());
                // A local image Uri on the step wins over the remote picture, and setDemoPicture
                // decodes it synchronously.
                if (stepList.get(i).getImageUri() != null && !stepList.get(i).getImageUri().toString().isEmpty()) {
                    setDemoPicture(stepList.get(i).getImageUri(), setPic);
                } else {
                    Log.d("tag", "setData: picUrl" + picUrl);
                    // Picasso loads asynchronously, so the long-press decoder reads whatever
                    // drawable is in the view at the moment of the press.
                    Picasso.with(mContext).load(picUrl).into(setPic);
                }
                if (stepType.equals("setCode")) {
                    setPic.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // For tasks of type "充值提现" decoding is refused and a toast asks the
                            // user to save the code instead. This check comes before the join
                            // check, so it applies even to users who have not joined.
                            if (taskData.getType().equals("充值提现")) {
                                Function.toast(mContext, "收款二维码不能长按识别，请保存后到软件中扫码支付！");
                            } else if (taskData.getAlreadyJoin()) {
                                if (taskData.getStatus().equals("4") || taskData.getStatus().equals("1")) {
                                    // A null drawable means no image has reached the view yet, and
                                    // the user gets a toast instead.
                                    if (setPic.getDrawable() != null) {
                                        //converting to bitmap
                                        Bitmap bitmapBufferCode = ((BitmapDrawable) setPic.getDrawable()).getBitmap();
                                        int width = bitmapBufferCode.getWidth();
                                        int height = bitmapBufferCode.getHeight();
                                        //QR Code API
                                        int[] pixels = new int[width * height];
                                        // Copies all pixels row by row, with the stride equal to
                                        // the width, into one ARGB int array. A 200 x 200 image
                                        // gives 40,000 entries.
                                        bitmapBufferCode.getPixels(pixels, 0, width, 0, 0, width, height);
                                        // HybridBinarizer turns the luminance values into black
                                        // and white before QRCodeReader searches them for a single
                                        // QR code.
                                        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                                        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                                        QRCodeReader reader = new QRCodeReader();
                                        Result result = null;
                                        // Each of the three decode exceptions only logs, which
                                        // leaves result null for the failure check below.
                                        try {
                                            result = reader.decode(bitmap);
                                        } catch (NotFoundException e) {
                                            e.printStackTrace();
                                        } catch (ChecksumException e) {
                                            e.printStackTrace();
                                        } catch (FormatException e) {
                                            e.printStackTrace();
                                        }

                                        if (result == null) {
                                            Toast.makeText(mContext, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Log.d("tag", "onLongClick: re:" + result.toString());
                                            // The decoded text is used directly as a URI. If no
                                            // activity can handle it, the same failure toast as
                                            // for a failed decode is shown.
                                            Uri uri = Uri.parse(result.toString());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            try {
                                                mContext.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(mContext, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(mContext, "二维码为空!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, "请先报名,再做任务!", Toast.LENGTH_SHORT).show();
                            }
                            // Returns false, so the long press is not reported as consumed.
                            return false;
                        }
                    });

                    // Effectively final copy of the resolved URL so the listener below can use it.
                    final String finalPicUrl = picUrl;
                    saveCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (taskData.getAlreadyJoin()) {
                                if (taskData.getStatus().equals("4") || taskData.getStatus().equals("1")) {
                                    // On API 23 and above the storage permission is checked at
                                    // runtime. If it is missing, it is requested with code 101 and
                                    // this tap saves nothing. Below 23 the install-time grant is
                                    // taken as given.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {
                                            SaveCode(finalPicUrl);
                                        } else {
                                            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                        }
                                    } else {
                                        SaveCode(finalPicUrl);
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, "请先报名,再做任务!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    setPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enlargeImage(view, i);
                        }
                    });
                }
            }
        }

        /**
         * Downloads address through Picasso and, once the bitmap arrives, writes it to the app's
         * save folder under a millisecond-timestamp name. It then asks the media scanner to index
         * the file so it shows up in the gallery. A failed load does nothing visible.
         */
        private void SaveCode(String address) {
            Target target = new Target() {
                //获取捕获成功返回的bitmap
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // createSavePath reports whether the save folder can be used. When it returns
                    // false the downloaded bitmap is dropped without any message.
                    if (PictureUtil.createSavePath(mContext)) {
                        String path = PictureUtil.getSavePath();
                        File imageFile = new File(path, System.currentTimeMillis() + ".jpg");
                        try {
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            // Written in PNG format, whose compression ignores the quality value
                            // of 100.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            Log.d("tag", "onBitmapLoaded: imageFile:" + imageFile);
                            Function.toast(mContext, "成功保存:\n打开微信扫一扫,从相册选取二维码!");
                            // The file is announced twice: once with the scan-file broadcast and
                            // once by the direct MediaScannerConnection scan below.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(imageFile));
                            mContext.sendBroadcast(intent);
                            mediaScan(imageFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Function.toast(mContext, "保存失败");
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Kept in a field so Picasso's weak reference does not lose the target; a new save
            // replaces the previous one.
            saveTarget = target;
            Picasso.with(mContext).load(address).into(target);
        }

        /**
         * Asks the media scanner to index one file. The callback only logs the resulting path and
         * content Uri.
         */
        private void mediaScan(File imagePath) {
            MediaScannerConnection.scanFile(mContext, new String[]{imagePath.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("tag", "onScanCompleted: file:" + path + " ; uri" + uri);
                        }
                    });
        }
    }

    /**
     * Row for "collectInfo" steps. It holds an editable field whose text is sent to
     * TaskViewActivity on every change while the step is open for input.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        private TextView stepNumber;
        private TextView stepTitle;
        private EditText collectInfo;
        /**
         * The watcher now attached to collectInfo. It is kept so it can be removed when the holder
         * is rebound to another step.
         */
        private TextWatcher textWatcher;

        public InfoViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            collectInfo = itemView.findViewById(R.id.collectInfo);
        }

        public void setData(final int position) {
            // The old watcher has to be removed first. Otherwise the setText below would fire the
            // previous step's watcher and save this step's text under the old position.
            if (textWatcher != null) {
                collectInfo.removeTextChangedListener(textWatcher);
                textWatcher = null;
            }
            if (stepList != null) {
                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
            }
            // The field is editable only when the user has joined and the status is "4" or "1"; in
            // every other case it is disabled.
            if (taskData.getAlreadyJoin()) {
                if (taskData.getStatus().equals("4") || taskData.getStatus().equals("1")) {
                    collectInfo.setEnabled(true);
                    // The text is set before the new watcher is attached, so filling the field
                    // does not call saveEditText.
                    collectInfo.setText(stepList.get(position).getCollectInfo());
                    textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence text, int i, int i1, int i2) {
                        }

                        // Fires after every edit, deletions included, and passes the whole current
                        // text together with the step index.
                        @Override
                        public void afterTextChanged(final Editable editable) {
                            ((TaskViewActivity) mContext).saveEditText(position, editable.toString());
                        }
                    };
                    collectInfo.addTextChangedListener(textWatcher);
                } else {
                    collectInfo.setEnabled(false);
                    // Only non-null saved text replaces the field's content in the read-only case.
                    if (stepList.get(position).getCollectInfo() != null) {
                        collectInfo.setText(stepList.get(position).getCollectInfo());
                    }
                }
            } else {
                collectInfo.setEnabled(false);
            }
        }
    }

    /**
     * Row for "collectPic" steps. It shows the example picture and lets a joined user pick a proof
     * picture, preview it and cancel it.
     */
    class SubmitViewHolder extends RecyclerView.ViewHolder {
        private TextView stepNumber;
        private TextView stepTitle;
        private ImageView showPic;
        private ImageView btnCancel;
        private ImageView showCollectPic;
        private TextView btnCollect;

        public SubmitViewHolder(View itemView) {
            super(itemView);
            stepNumber = itemView.findViewById(R.id.stepNumber);
            stepTitle = itemView.findViewById(R.id.stepTitle);
            showPic = itemView.findViewById(R.id.showPic);
            showCollectPic = itemView.findViewById(R.id.showCollectPic);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnCollect = itemView.findViewById(R.id.btnCollect);
        }

        public void setData(final int i) {
            if (stepList != null) {
                String picUrl = stepList.get(i).getPic();
                if (picUrl != null && !picUrl.startsWith("http")) {
                    picUrl = "https://task.example/" + stepList.get(i).getPic();
                }

                stepNumber.setText(String.valueOf(i + 1));
                stepTitle.setText(stepList.get(i).getTitle());
                // Same source choice as ShowViewHolder: a local example Uri first, then the remote
                // picture.
                if (stepList.get(i).getImageUri() != null && !stepList.get(i).getImageUri().toString().isEmpty()) {
                    setDemoPicture(stepList.get(i).getImageUri(), showPic);
                } else {
                    Picasso.with(mContext).load(picUrl).into(showPic);
                }

                // Tapping the example picture always opens the enlarge popup, whatever the join
                // state.
                showPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enlargeImage(view, i);
                    }
                });

                // Three states follow. Joined with status "4" or "1" allows picking. Joined with
                // another status shows the submitted picture read-only. Not joined only answers
                // the pick button with a toast.
                if (taskData.getAlreadyJoin()) {
                    if (taskData.getStatus().equals("4") || taskData.getStatus().equals("1")) {
                        // A locally picked image takes precedence over the uploaded one. Cancel
                        // clears the picked picture, hides the preview and brings back the pick
                        // button.
                        if (stepList.get(i).getCollectImageUri() != null && !stepList.get(i).getCollectImageUri().toString().isEmpty()) {
                            setTaskPicture(stepList.get(i).getCollectImageUri());
                            btnCollect.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.VISIBLE);
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Clears both the local Uri and the stored path, so a later
                                    // rebind shows the pick button again instead of either
                                    // picture.
                                    stepList.get(i).setCollectImageUri(null);
                                    stepList.get(i).setCollectPic(null);
                                    btnCancel.setVisibility(View.GONE);
                                    btnCollect.setVisibility(View.VISIBLE);
                                    showCollectPic.setVisibility(View.GONE);
                                }
                            });
                        } else if (stepList.get(i).getCollectPic() != null) {
                            btnCollect.setVisibility(View.GONE);
                            showCollectPic.setVisibility(View.VISIBLE);
                            // Same prefix rule as the step picture: paths starting with "http"
                            // load as they are, anything else is joined to the task host.
                            if (stepList.get(i).getCollectPic() != null && stepList.get(i).getCollectPic().startsWith("http")) {
                                Picasso.with(mContext).load(stepList.get(i).getCollectPic()).into(showCollectPic);
                            } else {
                                Picasso.with(mContext).load("https://task.example/" + stepList.get(i).getCollectPic()).into(showCollectPic);
                            }
                        }

                        // Both the pick button and the preview open TaskViewActivity's picture
                        // chooser for step i after the storage permission check. Without the
                        // permission only the request is made.
                        btnCollect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        ((TaskViewActivity) mContext).choosePicDialog(i);
                                    } else {
                                        ((Activity) mContext).requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    }
                                } else {
                                    ((TaskViewActivity) mContext).choosePicDialog(i);
                                }
                            }
                        });

                        showCollectPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        ((TaskViewActivity) mContext).choosePicDialog(i);
                                    } else {
                                        ((Activity) mContext).requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    }
                                } else {
                                    ((TaskViewActivity) mContext).choosePicDialog(i);
                                }
                            }
                        });
                    } else {
                        // Read-only view with no pick or cancel button. It shows the no_image
                        // placeholder when nothing was submitted.
                        btnCancel.setVisibility(View.GONE);
                        btnCollect.setVisibility(View.GONE);
                        showCollectPic.setVisibility(View.VISIBLE);
                        if (stepList.get(i).getCollectPic() != null) {
                            if (stepList.get(i).getCollectPic() != null && stepList.get(i).getCollectPic().startsWith("http")) {
                                Picasso.with(mContext).load(stepList.get(i).getCollectPic()).into(showCollectPic);
                            } else {
                                Picasso.with(mContext).load("https://task.example/" + stepList.get(i).getCollectPic()).into(showCollectPic);
                            }
                        } else {
                            showCollectPic.setImageResource(R.drawable.no_image);
                        }
                    }
                } else {
                    btnCollect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(mContext, "请先报名，再做任务！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        private void setTaskPicture(Uri imageUri) {
            try {
                // Decodes the picked Uri at full size on the calling thread and shows it in the
                // preview. An unreadable stream is only logged, and an undecodable one shows a
                // toast.
                InputStream inputStream = mContext.getContentResolver().openInputStream(imageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bitmap == null) {
                    Toast.makeText(mContext, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                } else {
                    showCollectPic.setVisibility(View.VISIBLE);
                    showCollectPic.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Heading row placed between the last step and the first comment.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        /**
         * Only type 1 sets text; other values leave whatever the layout or an earlier bind put
         * there.
         */
        public void setData(int type) {
            switch (type) {
                case 1:
                    title.setText("用户评价");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One user comment: avatar, UID, formatted time, rating and text. Tapping the avatar opens
     * that user's shop page.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatar;
        private TextView username;
        private TextView date;
        private TextView value;
        private TextView text;

        public CommentViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.avatar);
            username = v.findViewById(R.id.username);
            date = v.findViewById(R.id.date);
            value = v.findViewById(R.id.value);
            text = v.findViewById(R.id.text);
        }

        public void setData(final int position) {
            // The avatar is fetched by the commenter's uid, with a placeholder shown while it
            // loads.
            Picasso.with(mContext)
                    .load("https://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + commentList.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);
            username.setText("UID: " + commentList.get(position).getUid());
            // The comment's dateline goes to Function.timeFormat together with the shown date-time
            // pattern.
            date.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", commentList.get(position).getDateline()));
            // Rating codes: "1" is shown as negative with reputation -2, "3" as positive with +1,
            // and any other value as neutral with +0.
            switch (commentList.get(position).getCommentValue()) {
                case "1":
                    value.setTextColor(Color.parseColor("#ff5941"));
                    value.setText("差评（信誉 -2）");
                    break;
                case "3":
                    value.setTextColor(Color.parseColor("#6eb75d"));
                    value.setText("好评（信誉 +1）");
                    break;
                default:
                    value.setTextColor(Color.parseColor("#697d91"));
                    value.setText("中评（信誉 +0）");
                    break;
            }
            text.setText(commentList.get(position).getCommentContent());
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    // The uid is read at click time for the position captured at bind, so it
                    // follows the list as it is when the avatar is tapped.
                    intent.putExtra("touid", commentList.get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Top row with the merchant and task summary. It shows avatar, VIP badge, ids, type, class,
     * reward, tips, counts, time limits, and one notice line for deposit, sharing or payment
     * tasks.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView userID;
        private TextView taskID;
        private TextView taskType;
        private TextView taskClass;
        private TextView taskReward;
        private TextView taskTitle;
        private TextView taskTips;
        private TextView taskNum;
        private TextView taskPass;
        private TextView submitLimit;
        private TextView auditLimit;
        private TextView deposit;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            vipFlag = itemView.findViewById(R.id.vipFlag);
            userID = itemView.findViewById(R.id.userID);
            taskID = itemView.findViewById(R.id.taskID);
            taskType = itemView.findViewById(R.id.taskType);
            taskClass = itemView.findViewById(R.id.taskClass);
            taskReward = itemView.findViewById(R.id.taskReward);
            taskTitle = itemView.findViewById(R.id.taskTitle);
            taskTips = itemView.findViewById(R.id.taskTips);
            taskNum = itemView.findViewById(R.id.taskNum);
            taskPass = itemView.findViewById(R.id.taskPass);
            submitLimit = itemView.findViewById(R.id.submitLimit);
            auditLimit = itemView.findViewById(R.id.auditLimit);
            deposit = itemView.findViewById(R.id.deposit);
            // The notice line starts hidden, and setData shows it only in one of its notice cases.
            deposit.setVisibility(View.GONE);
        }

        public void setData() {
            if (taskData != null) {
                Picasso.with(mContext)
                        .load("https://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.getUid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(userAvatar);
                // Viper "0" hides the badge, while "1" and "2" pick two badge images. Any other
                // value shows the badge with the layout's own image.
                if (taskData.getViper().equals("0")) {
                    vipFlag.setVisibility(View.GONE);
                } else {
                    vipFlag.setVisibility(View.VISIBLE);
                    if (taskData.getViper().equals("1")) {
                        vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (taskData.getViper().equals("2")) {
                        vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }

                // Casts mContext to Activity to reach MyApplication's cached user profile.
                MyApplication app = (MyApplication) ((Activity) mContext).getApplication();
                UserProfileData profile = app.getUserProfile();
                // Only a profile whose group id equals "1" gets a tap on the task id, which opens
                // TaskCloseActivity for this task.
                if (profile != null && profile.getVariables().getGroupid().equals("1")) {
                    taskID.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, TaskCloseActivity.class);
                            intent.putExtra("taskID", taskData.getTid());
                            mContext.startActivity(intent);
                        }
                    });
                }

                // Stays empty unless the pass-rate check below finds a low rate.
                String reductionStr = "";
                userID.setText("商家ID: " + taskData.getUid());
                taskID.setText("任务ID: " + taskData.getTid());
                taskTitle.setText(taskData.getTitle());
                taskType.setText(taskData.getType());   // 任务
                taskClass.setText(taskData.getClassName());    // 分类
                taskReward.setText(taskData.getReward());

                // Pass rate as a percentage: pass / (pass + failed) * 100. Both must be numeric
                // strings, or Float.valueOf throws. Example: pass 2 and failed 8 give 20.0, shown
                // in red. A rate of 30 and above adds nothing.
                if (taskData.getFailed() != null && !taskData.getFailed().equals("0")) {
                    float reduction = Float.valueOf(taskData.getPass()) /
                            (Float.valueOf(taskData.getPass()) + Float.valueOf(taskData.getFailed())) * 100;
                    if (reduction < 30) {
                        reductionStr = "<font color='#ff0000'>" + "通过率:" + String.format("%.1f", reduction) + "%</font>";
                    }
                }
                // The tips are HTML: <br> separates the three points, and the optional red
                // pass-rate note follows point 2.
                String tips = "1，未交保任务，请不要投资，否则亏损自负。<br>2，通过率低的任务请谨慎参与。"
                        + reductionStr + "<br>3，请先报名再做任务，按时提交，否则无赏金！";

                // 保证金或者分享状态
                if (taskData.getDeposit() != null && !taskData.getDeposit().isEmpty() && Float.valueOf(taskData.getDeposit()) > 0) {
                    deposit.setVisibility(View.VISIBLE);
                    deposit.setText(Html.fromHtml("已缴纳保证金，请放心投资 " + taskData.getDeposit() + "元，亏损包赔！"));
                } else {
                    if (taskData.getShareTime() != null && Integer.valueOf(taskData.getShareTime()) > 0) {
                        deposit.setVisibility(View.VISIBLE);
                        deposit.setCompoundDrawables(null, null, null, null);
                        deposit.setGravity(Gravity.CENTER);
                        deposit.setText("- - 转发该任务能获得奖励哦 - -");
                    }
                }

                // 收款二维码
                if (taskData.getType().equals("充值提现")) {
                    // Runs after the deposit branch, so for this task type its text always
                    // replaces what was set there and the line is always shown.
                    deposit.setVisibility(View.VISIBLE);
                    deposit.setText(Html.fromHtml("已缴纳保证金，请放心打款，亏损包赔！"));
                }

                taskTips.setText(Html.fromHtml(tips));
                taskNum.setText(taskData.getNum());
                taskPass.setText(taskData.getPass());
                // Both limits are shown in hours with an "h" suffix.
                submitLimit.setText(taskData.getSubmitLimit() + "h");
                auditLimit.setText(taskData.getAuditLimit() + "h");

                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, UserShopActivity.class);
                        intent.putExtra("touid", taskData.getUid());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    // 设置图片
    private void setDemoPicture(Uri imageUri, ImageView showPic) {
        // Shared by ShowViewHolder, SubmitViewHolder and enlargeImage. It decodes a local image
        // Uri at full size on the calling thread into the given view. A null bitmap shows a toast
        // and leaves the view unchanged, and an IOException is only logged.
        try {
            InputStream inputStream = this.mContext.getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) {
                inputStream.close();
            }
            if (bitmap == null) {
                Toast.makeText(this.mContext, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                showPic.setImageBitmap(bitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows step i's picture in a full-screen popup, centred on the window of the tapped view.
     * Tapping the picture dismisses it.
     */
    private void enlargeImage(View view, final int i) {
        // The popup and its view are made on the first call and reused, so later calls only
        // refresh the image and the watermark.
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            // Passing focusable true lets the popup receive the back key and outside touches.
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        ImageView watermark = (ImageView) popupView.findViewById(R.id.watermark);
        ImageView bigImage = (ImageView) popupView.findViewById(R.id.bigImage);

        // Set again on each call; it only closes the one shared popup.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });

        // 设置图片
        if (stepList.get(i).getImageUri() != null && !stepList.get(i).getImageUri().toString().isEmpty()) {
            // The local example image comes first, the same order the rows use.
            setDemoPicture(stepList.get(i).getImageUri(), bigImage);
        } else {
            // The remote path follows the same "http" prefix rule as the rows; the chosen URL is
            // logged either way.
            if (stepList.get(i).getPic() != null && stepList.get(i).getPic().startsWith("http")) {
                Picasso.with(mContext).load(stepList.get(i).getPic()).into(bigImage);
                Log.d("tips", "TaskViewAdapter: " + stepList.get(i).getPic());
            } else {
                Picasso.with(mContext).load("https://task.example/" + stepList.get(i).getPic()).into(bigImage);
                Log.d("tips", "TaskViewAdapter: h:https://task.example/" + stepList.get(i).getPic());
            }
        }

        // The watermark overlay is shown only for "collectPic" steps and hidden for every other
        // step type.
        if (stepList.get(i).getStepType().equals("collectPic")) {
            watermark.setVisibility(View.VISIBLE);
        } else {
            watermark.setVisibility(View.GONE);
        }
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
