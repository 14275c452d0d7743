/*
 * Decides how the newest pending chat attachment is handled and tells the view. loadAttachment
 * looks up the attachments stored under "chat" for the sender id and uses the last one. A "file"
 * whose extension is not jpg, png, gif or jpeg is sent at once with no caption, and the view goes
 * back to the chat. Anything else is decoded and previewed. attachView must be called first,
 * because the other methods use the view and disposables it sets.
 */
package com.melririo.android.sentfile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.melririo.android.model.local.LocalFileAttachment;
import com.melririo.android.view.widget.AppSessionHelper;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class SentFilePresenter {

    SentFileView view;

    CompositeDisposable disposables;

    @Inject
    public SentFilePresenter() {
    }

    public void attachView(SentFileView sentFileView) {
        this.view = sentFileView;
        disposables = new CompositeDisposable();
    }

    public void detachView() {
        this.view = null;
        disposables.clear();
    }

    public void loadAttachment(String type,String senderId) {
        List<LocalFileAttachment> attachments = LocalFileAttachment.getAllAttachment("chat",senderId);
        if (attachments!=null&&attachments.size()>0){
            Bitmap bitmap = null;
            ImageView.ScaleType scaleType = null;
            if(type.equals("file")){
                String[] ext = {"jpg", "png", "gif","jpeg"};
                // Splitting on a literal dot makes the last piece the extension. For example,
                // "photo.JPG" ends in "JPG", which matches "jpg" ignoring case. A path with no dot
                // yields only itself and matches nothing.
                String[] pathParts = attachments.get(attachments.size()-1).getPath().split("\\.");
                for (int i = 0; i < ext.length ; i++) {
                    if (pathParts[pathParts.length - 1].equalsIgnoreCase(ext[i])) {
                        bitmap=BitmapFactory.decodeFile(new File(attachments.get(attachments.size()-1).getPath()).getPath());
                        scaleType = ImageView.ScaleType.FIT_CENTER;
                        break;
                    }else {
                        // not an image: send it directly and go back to the chat
                        if (i==ext.length-1){
                            AppSessionHelper.getInstance().sendChatAttachment(null,type,senderId);
                            view.showChat();
                            return;
                        }
                    }
                }
            }else {
                // Types other than "file" skip the extension check. BitmapFactory returns null for
                // a file it cannot decode, and that null is passed on to showPreview.
                bitmap=BitmapFactory.decodeFile(new File(attachments.get(attachments.size()-1).getPath()).getPath());
                scaleType = ImageView.ScaleType.CENTER_CROP;
            }
            view.showPreview(bitmap, scaleType);
        }else {
            // With no stored attachments the view is never called.
            System.out.println("ppdf local kososng");
        }

    }

}
