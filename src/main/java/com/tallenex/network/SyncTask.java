/*
 * Background task that runs an Rsync job on a worker thread. When the global InfoConstants.att
 * flag is set, it downloads only the given attachments and clears the flag. Otherwise it starts a
 * full sync.
 */
package com.tallenex.network;

import android.content.Context;

import com.tallenex.data.Attachment;
import com.tallenex.rsync.Rsync;
import com.tallenex.task.GenericTask;
import com.tallenex.task.TaskParams;
import com.tallenex.task.TaskResult;
import com.tallenex.utils.InfoConstants;

import java.util.List;

/**
 * The Class SyncTask.
 * 同步任务类
 */
public class SyncTask extends GenericTask {

    public Context context = null;
    public List<Attachment> att = null;

    public SyncTask(Context context,List<Attachment> att) {
        this.context = context;
        this.att = att;

    }

    @Override
    protected TaskResult _doInBackground(TaskParams... params) {
        Rsync rs =new Rsync(context);
        // The flag is read and cleared by this task, so an attachment-only run happens once per
        // setting of the flag.
        if (InfoConstants.att) {
           rs.downloadAttachments(att);
            InfoConstants.att = false;
        }else {
            rs.syncStart();
        }
        // Returns a null result on both branches.
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

    }

}
