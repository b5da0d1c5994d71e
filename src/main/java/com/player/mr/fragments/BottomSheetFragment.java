/*
 * A bottom sheet offering rename, delete and share for the one file selected in the list screen
 * that Constants.openActivityName names: "pdf", "audio", "image" or "video". It reads that
 * selection from static fields on those activities and adapters, such as name, path, list and
 * position, so the host must set them before showing the sheet. Delete only queues the entry in
 * the host's multi-select list and asks the host's alert helper to confirm. Share sends a
 * FileProvider content URI to other apps. Rename opens a dialog that renames the file on disk and
 * updates the host's list entry in place.
 */
package com.player.mr.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.player.mr.AlbumImageActivity;
import com.player.mr.AlbumImagePreviewActivity;
import com.player.mr.AudioFileJCActivity;
import com.player.mr.PdfFileListActivity;
import com.player.mr.R;
import com.player.mr.VideoFileListActivity;
import com.player.mr.adapter.AudioAdapter;
import com.player.mr.adapter.PdfFileListAdapter;
import com.player.mr.adapter.VideoFileListAdapter;
import com.player.mr.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    LinearLayout llRename;
    LinearLayout llDelete;
    LinearLayout llDetails;
    LinearLayout llShare;
    TextView txtFileName;
    /**
     * Filled by openRenameDialog with the selected file's name and full path before renaming, and
     * with the text first put in the edit box; the OK handler compares the typed text with
     * fileName to spot an unchanged name.
     */
    String oldFileName = "";
    String oldFilePath = "";
    String fileName = "";
    /**
     * extension holds the suffix including its dot, taken from the old name for non-video files;
     * videoExtension holds the text after the last dot of the video path.
     */
    String extension = "", videoExtension = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
        llRename = view.findViewById(R.id.llRename);
        llDelete = view.findViewById(R.id.llDelete);
        llDetails = view.findViewById(R.id.llDetails);
        llShare = view.findViewById(R.id.llShare);
        txtFileName = view.findViewById(R.id.txtFileName);
        // The details row is hidden for every kind, so the sheet offers only rename, delete and
        // share.
        llDetails.setVisibility(View.GONE);
        // If openActivityName matches none of the four kinds, the name view keeps whatever the
        // layout gives it.
        if (Constants.openActivityName.equalsIgnoreCase("pdf")) {
            txtFileName.setText(PdfFileListActivity.selectedFileName);
        } else if (Constants.openActivityName.equalsIgnoreCase("audio")) {
            txtFileName.setText(AudioFileJCActivity.selectedFileName);
        } else if (Constants.openActivityName.equalsIgnoreCase("image")) {
            txtFileName.setText(AlbumImageActivity.selectedFileName);
        } else if (Constants.openActivityName.equalsIgnoreCase("video")) {
            txtFileName.setText(VideoFileListActivity.selectedFileName);
        }

        // The sheet is closed through the static reference that shows it: the adapter's for pdf,
        // audio and video, and the preview activity's for image. Because openActivityName holds
        // one value, at most one of these dismiss calls runs before the dialog opens.
        llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.openActivityName.equalsIgnoreCase("pdf")) {
                    PdfFileListAdapter.bottomSheetFragment.dismiss();
                } else if (Constants.openActivityName.equalsIgnoreCase("audio")) {
                    AudioAdapter.bottomSheetFragment.dismiss();
                } else if (Constants.openActivityName.equalsIgnoreCase("video")) {
                    VideoFileListAdapter.bottomSheetFragment.dismiss();
                }
                if (Constants.openActivityName.equalsIgnoreCase("image")) {
                    AlbumImagePreviewActivity.bottomSheetFragment.dismiss();
                }
                openRenameDialog();
            }
        });

        // Nothing is removed here. The selected entry is appended to the host's multi-select list,
        // and the host's alertDialogHelper is asked to confirm with code 1; the deletion is left
        // to that helper's callback.
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.openActivityName.equalsIgnoreCase("pdf")) {
                    PdfFileListAdapter.bottomSheetFragment.dismiss();
                    PdfFileListActivity.pdfFileMultiSelectLists.add(PdfFileListActivity.pdfFileLists.get(PdfFileListActivity.filePostion));
                    PdfFileListActivity.alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
                } else if (Constants.openActivityName.equalsIgnoreCase("audio")) {
                    AudioAdapter.bottomSheetFragment.dismiss();
                    AudioFileJCActivity.audioFileMultiSelectLists.add(AudioFileJCActivity.jcAudios.get(AudioFileJCActivity.filePostion));
                    AudioFileJCActivity.alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
                } else if (Constants.openActivityName.equalsIgnoreCase("image")) {
                    AlbumImagePreviewActivity.bottomSheetFragment.dismiss();
                    // The image entry is taken at AlbumImagePreviewActivity.position, while the
                    // image rename branch updates the entry at AlbumImageActivity.filePostion.
                    AlbumImageActivity.imageFileMultiSelectLists.add(AlbumImageActivity.imageList.get(AlbumImagePreviewActivity.position));
                    AlbumImagePreviewActivity.alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
                } else  if (Constants.openActivityName.equalsIgnoreCase("video")) {
                    VideoFileListAdapter.bottomSheetFragment.dismiss();
                    VideoFileListActivity.Videomultiselected.add(VideoFileListActivity.videoselect.get(VideoFileListActivity.filePostion));
                    VideoFileListActivity.alertDialogHelper.showAlertDialog("Delete", "Are you sure you want to delete file", "DELETE", "CANCEL", 1, false);
                }
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                sendIntent.setType("*/*");
                sendIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // setFlags replaces every flag, so it must come before addFlags; in the other
                // order the read-URI grant would be wiped out.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ArrayList<Uri> files = new ArrayList<Uri>();
                if (Constants.openActivityName.equalsIgnoreCase("image")) {
                    // The path comes from the image map's "path" key; the video and pdf branches
                    // use getData() and the audio branch uses getPath().
                    File file = new File(AlbumImageActivity.imageList.get(AlbumImagePreviewActivity.position).get("path"));
                    files.add(FileProvider.getUriForFile(getContext(),"com.player.mr.provider",file));

                    // Every branch, not only image, finishes AlbumImageActivity's action mode when
                    // one is open before the chooser starts.
                    if (AlbumImageActivity.mActionMode != null) {
                        AlbumImageActivity.mActionMode.finish();
                    }

                    sendIntent.putExtra(Intent.EXTRA_STREAM, files);
                    startActivity(sendIntent);
                } else if (Constants.openActivityName.equalsIgnoreCase("video")) {
                    File file = new File(VideoFileListActivity.videoselect.get(VideoFileListActivity.filePostion).getData());
                    files.add(FileProvider.getUriForFile(getContext(),"com.player.mr.provider",file));
                    if (AlbumImageActivity.mActionMode != null) {
                        AlbumImageActivity.mActionMode.finish();
                    }

                    sendIntent.putExtra(Intent.EXTRA_STREAM, files);
                    startActivity(sendIntent);
                } else  if (Constants.openActivityName.equalsIgnoreCase("pdf")) {
                    File file = new File(PdfFileListActivity.pdfFileLists.get(PdfFileListActivity.filePostion).getData());
                    files.add(FileProvider.getUriForFile(getContext(),"com.player.mr.provider",file));
                    if (AlbumImageActivity.mActionMode != null) {
                        AlbumImageActivity.mActionMode.finish();
                    }

                    sendIntent.putExtra(Intent.EXTRA_STREAM, files);
                    startActivity(sendIntent);
                } else if (Constants.openActivityName.equalsIgnoreCase("audio")){
                    File file = new File(AudioFileJCActivity.jcAudios.get(AudioFileJCActivity.filePostion).getPath());
                    files.add(FileProvider.getUriForFile(getContext(),"com.player.mr.provider",file));
                    if (AlbumImageActivity.mActionMode != null) {
                        AlbumImageActivity.mActionMode.finish();
                    }

                    sendIntent.putExtra(Intent.EXTRA_STREAM, files);
                    startActivity(sendIntent);
                }
            }
        });

        return view;
    }

    /**
     * Reads the old name and path from the host's static fields; the final else covers audio and
     * any other value of openActivityName. The dialog layout is inflated against the activity's
     * content root without being attached to it, so its layout parameters resolve, then it is
     * wrapped in an AlertDialog and shown before the edit box is filled.
     */
    public void openRenameDialog() {
        final ViewGroup contentParent = getActivity().findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename_file, contentParent, false);
        final EditText etFileName = dialogView.findViewById(R.id.et_file_name);
        Button okButton = dialogView.findViewById(R.id.buttonOk);
        Button cancelButton = dialogView.findViewById(R.id.buttonCancel);
        if (Constants.openActivityName.equalsIgnoreCase("pdf")) {
            oldFileName = PdfFileListActivity.selectedFileName;
            oldFilePath = PdfFileListActivity.selectedFilePath;
        } else if (Constants.openActivityName.equalsIgnoreCase("image")) {
            oldFileName = AlbumImageActivity.selectedFileName;
            oldFilePath = AlbumImageActivity.selectedFilePath;
        } else if (Constants.openActivityName.equalsIgnoreCase("video")) {
            oldFileName = VideoFileListActivity.selectedFileName;
            oldFilePath = VideoFileListActivity.selectedFilePath;
             // Everything after the last dot, e.g. "/sdcard/Movies/clip.mp4" gives "mp4". With no
             // dot, lastIndexOf returns -1 and videoExtension becomes the whole path.
             videoExtension = oldFilePath.substring(oldFilePath.lastIndexOf(".") + 1);
        } else {
            oldFileName = AudioFileJCActivity.selectedFileName;
            oldFilePath = AudioFileJCActivity.selectedFilePath;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Video names are edited in full, extension included. Other kinds are split so that only
        // the base is editable, e.g. "song.mp3" gives extension ".mp3" and fileName "song". A
        // non-video name without a dot has no extension.
        if (Constants.openActivityName.equalsIgnoreCase("video")) {
            fileName = oldFileName;
        } else {
            extension = oldFileName.contains(".") ? oldFileName.substring(oldFileName.lastIndexOf(".")) : "";
            fileName = oldFileName.substring(0, oldFileName.length() - extension.length());
        }
        // For a video "clip.mp4" the box shows "clip.mp4"; for an audio "song.mp3" it shows
        // "song", and ".mp3" is appended again on save.
        etFileName.setText(fileName);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newFileName = etFileName.getText().toString();
                // The comparison is exact and case-sensitive. An unchanged name only shows a toast
                // and leaves the dialog open. The sheet is dismissed by now, so the toast takes
                // the dialog's context.
                if (newFileName.equals(fileName)) {
                    Toast.makeText(v.getContext(), "The orignal file name is not modified.", Toast.LENGTH_SHORT).show();
                } else {
                    // This File is used by the pdf, video and audio branches; the image branch
                    // rebuilds its own source file from the folder and selectedFileName.
                    File file = new File(oldFilePath);
                    // The PDF is moved into PdfFileListActivity.folderpath with the old extension
                    // re-appended. The list entry's title and data are updated only when renameTo
                    // succeeds.
                    if (Constants.openActivityName.equalsIgnoreCase("pdf")) {
                        File newFile = new File(PdfFileListActivity.folderpath + "/" + newFileName + extension);
                        // e.g. folderpath "/sdcard/Docs", typed "report" and extension ".pdf" give
                        // "/sdcard/Docs/report.pdf". The target folder is
                        // PdfFileListActivity.folderpath, not the parent of oldFilePath.
                        if (file.renameTo(newFile)) {
                            PdfFileListActivity.pdfFileLists.get(PdfFileListActivity.filePostion).setTitle(newFileName + extension);
                            PdfFileListActivity.pdfFileLists.get(PdfFileListActivity.filePostion).setData(PdfFileListActivity.folderpath + "/" + newFileName + extension);
                        }
                        // The adapter refresh and the dismiss run whether or not renameTo
                        // succeeded, so on failure the list is redrawn unchanged and the dialog
                        // closes with no message.
                        PdfFileListActivity.pdfFileListAdapter.notifyDataSetChanged();
                        alertDialog.dismiss();
                    } else if (Constants.openActivityName.equalsIgnoreCase("video")) {
                        // Parent folder of the selected video, e.g. "/sdcard/Movies/a.mp4" gives
                        // "/sdcard/Movies"; the file is renamed inside it. No extension is
                        // appended, so the typed name must carry its own. The list entry changes
                        // only when renameTo succeeds.
                        String folderpath = VideoFileListActivity.selectedFilePath.substring(0, VideoFileListActivity.selectedFilePath.lastIndexOf("/"));
                        File newFile = new File(folderpath + "/" + newFileName);
                        Log.e("android file3", "" + newFile);
                        if (file.renameTo(newFile)) {
                            Log.e("video list ", "" + VideoFileListActivity.videoselect);
                            VideoFileListActivity.videoselect.get(VideoFileListActivity.filePostion).setTitle(newFileName);
                            VideoFileListActivity.videoselect.get(VideoFileListActivity.filePostion).setData(folderpath + "/" + newFileName);
                        }
                        VideoFileListActivity.videoFileListAdapter.notifyDataSetChanged();
                        Log.e("video list ", "" + VideoFileListActivity.videoselect.size());
                        alertDialog.dismiss();
                    } else if (Constants.openActivityName.equalsIgnoreCase("image")) {
                        Log.e("filepath", "" + Environment.getExternalStorageDirectory());
                        // Folder taken from selectedFilePath. For example, "/sdcard/DCIM/a.jpg"
                        // with typed "b" and extension ".jpg" renames "/sdcard/DCIM/a.jpg" to
                        // "/sdcard/DCIM/b.jpg".
                        String folderpath = AlbumImageActivity.selectedFilePath.substring(0, AlbumImageActivity.selectedFilePath.lastIndexOf("/"));
                        File oldFile = new File(folderpath + "/" + AlbumImageActivity.selectedFileName);
                        Log.e("filepath", "" + oldFile);
                        File newFile = new File(folderpath + "/" + newFileName + extension);

                        boolean success = oldFile.renameTo(newFile);
                        if (!success) {
                            System.out.println("Couldn't rename file!");
                        } else {
                            System.out.println("File renamed successfully!");
                            // On success the same map object has its "album_name" and "path" keys
                            // rewritten and is stored back at filePostion, then the image adapter
                            // is told to redraw. On failure only a console line is printed, and
                            // the dialog closes either way.
                            HashMap<String, String> mItem = AlbumImageActivity.imageList.get(AlbumImageActivity.filePostion);
                            mItem.put("album_name", newFileName + extension);
                            mItem.put("path", folderpath + "/" + newFileName + extension);
                            AlbumImageActivity.imageList.set(AlbumImageActivity.filePostion, mItem);
                            AlbumImageActivity.imageFileListAdapter.notifyDataSetChanged();
                        }
                        alertDialog.dismiss();
                    } else if (Constants.openActivityName.equalsIgnoreCase("audio")) {
                        // Audio keeps the old folder and extension. The title and path are updated
                        // only when renameTo succeeds.
                        String folderpath = AudioFileJCActivity.selectedFilePath.substring(0, AudioFileJCActivity.selectedFilePath.lastIndexOf("/"));
                        Log.e("San", "oldFilePath:-" + oldFilePath);
                        Log.e("San", "folderpath:-" + folderpath);
                        File newFile = new File(folderpath + "/" + newFileName + extension);
                        boolean success = file.renameTo(newFile);
                        Log.e("San", "newFile:-" + folderpath + "/" + newFileName + extension);
                        Log.e("San", "success:-" + success);
                        if (success) {
                            // Besides title and path, the entry's position is set from
                            // AudioFileJCActivity.selectedFilePos. The adapter refresh and dismiss
                            // below run even when renameTo fails.
                            AudioFileJCActivity.jcAudios.get(AudioFileJCActivity.filePostion).setTitle(newFileName + extension);
                            AudioFileJCActivity.jcAudios.get(AudioFileJCActivity.filePostion).setPath(folderpath + "/" + newFileName + extension);
                            AudioFileJCActivity.jcAudios.get(AudioFileJCActivity.filePostion).setPosition(AudioFileJCActivity.selectedFilePos);
                        }
                        AudioFileJCActivity.audioAdapter.notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel changes nothing on disk or in the lists. The name fields keep this
                // opening's values until the dialog is opened again and fills them afresh.
                alertDialog.dismiss();
            }
        });
    }
}
