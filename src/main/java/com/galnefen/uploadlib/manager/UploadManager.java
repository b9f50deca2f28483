/*
 * Uploads database-queued files one at a time over a socket, block by block. start() saves rows
 * and calls checkUpload(), which subscribes to the next-task and count queries; when connected and
 * idle, the emitted task becomes uploadingDesc and its header is sent. Each server reply goes
 * through dealResponse(), whose return value tells onResponse which block to send next, or whether
 * to send EOF or nothing. Connection callbacks and close() share uploadingDesc, queueSize,
 * redoTimes and forceStop to choose between retrying and stopping.
 */
package com.galnefen.uploadlib.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galnefen.kindergarten.common.Client;
import com.galnefen.uploadlib.Block;
import com.galnefen.uploadlib.BlockUtil;
import com.galnefen.uploadlib.EOF;
import com.galnefen.uploadlib.LogUtil;
import com.galnefen.uploadlib.MD5;
import com.galnefen.uploadlib.SocketClient;
import com.galnefen.uploadlib.SocketResponsePacket;
import com.galnefen.uploadlib.db.DBImp;
import com.galnefen.uploadlib.db.UploadDesc;
import com.galnefen.uploadlib.event.UploadError;
import com.galnefen.uploadlib.event.UploadProgress;
import com.galnefen.uploadlib.event.UploadSpeed;
import com.galnefen.uploadlib.event.UploadSuccess;
import com.galnefen.uploadlib.util.TrafficUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class UploadManager {
    private String batchId;
    private String md5;
    private String desc;
    private static String guid;
    private List<String> paths=new ArrayList<>();
    private int priority;

    private SocketClient socketClient;
    private DBImp db;
    private Subscription next,count;
    /**
     * File currently in flight; null means idle, which lets the next emitted task start.
     */
    private UploadDesc uploadingDesc;
    /**
     * Disconnects handled since the last successful connect; values 0 to 3 retry, so the fifth
     * disconnect in a row stops.
     */
    private int redoTimes;
    private static UploadManager INSTANCE;
    private static String TAG="UploadManager";
    /**
     * Set by close() so the disconnect it causes stops instead of retrying; cleared on connect.
     */
    private boolean forceStop;
    /**
     * Latest queue row count; 0 makes a disconnect stop rather than retry.
     */
    private long queueSize;
    private UploadManager(Context context){
        db=new DBImp(context);

        socketClient=new SocketClient(Client.host("203.0.113.10"),9998);

        socketClient.registerSocketDelegate(new SocketClient.SocketDelegate() {
            @Override
            public void onConnected(SocketClient client) {
                LogUtil.e("------>connected");
                // Resets retry state, then re-subscribes so the queued task is emitted again and,
                // now connected, sent.
                redoTimes=0;
                forceStop=false;
                checkUpload();
            }

            @Override
            public void onDisconnected(SocketClient client) {
                LogUtil.e("----->disconnected,queue size:"+queueSize+" redoTimes:"+redoTimes+"  uploadingDes is null:"+(uploadingDesc==null));

                // Stops when nothing is queued, retries are used up, or close() asked for it.
                if(queueSize==0||redoTimes>3||forceStop){
                    uploadingDesc=null;
                    LogUtil.e("queue size empty and limited retry times desc null");
                    redoTimes=0;
                    next.unsubscribe();
                    count.unsubscribe();
                }else{
                    // Only a file in flight is retried: error -1 is posted, and checkUpload,
                    // seeing no connection, clears the file and reconnects through the next task
                    // emission.
                    if(uploadingDesc!=null){
                        EventBus.getDefault().post(new UploadError(-1,uploadingDesc.batchId,uploadingDesc.filePath));
                        checkUpload();
                        LogUtil.e("=======retry:"+redoTimes);
                        redoTimes++;
                    }
                }
            }

            @Override
            public void onResponse(SocketClient client, @NonNull SocketResponsePacket responsePacket) {
                try {
                    // Non-negative is a block index to send; -1 (file done), -2 (speed report) and
                    // -3 (error) send nothing.
                    int no=dealResponse(responsePacket.getMessage());
                    if(no>=0){
                        // The extension is the text after the last dot, e.g. "clip.mp4" gives
                        // "mp4"; with no dot, lastIndexOf is -1 and the whole path is used.
                        Block block= BlockUtil.createBlock(new RandomAccessFile(uploadingDesc.filePath,"r"),no,uploadingDesc.batchId
                                ,uploadingDesc.fileMd5
                                ,uploadingDesc.filePath.substring(uploadingDesc.filePath.lastIndexOf(".")+1)
                                ,"",uploadingDesc.guid);
                        // When createBlock returns no block for that index, the EOF marker is sent
                        // instead.
                        if(block!=null){
                            client.send(block.getDescribe().toString().getBytes());
                            client.send(block.getData());
                            LogUtil.e("----->sendBody:"+uploadingDesc.fileMd5);
                        }else{
                            client.send(new EOF().bytes());
                            LogUtil.e("----->sendEOF:"+uploadingDesc.fileMd5);
                        }
                    }
                } catch (FileNotFoundException e) {
                    uploadingDesc.desc="文件不存在";
                    UploadDesc missing=uploadingDesc;
                    uploadingDesc=null;
                    db.del(missing.guid,missing.batchId,missing.filePath);
                }
            }
        });


        socketClient.setSupportReadLine(false);
        socketClient.disableHeartBeat();
    }
    /**
     * Only the first caller's context opens the database; later calls ignore theirs.
     */
    public static UploadManager getInstance(Context context) {
        if(INSTANCE==null){
            INSTANCE=new UploadManager(context);
        }
        return INSTANCE;
    }
    /**
     * 设置批次号
     * @param batchId 批次号
     * @return
     */
    public UploadManager batchId(String batchId){
        this.batchId=batchId;
        return this;
    }

    public UploadManager desc(String desc){
        this.desc=desc;
        return this;
    }

    public UploadManager md5(String md5){
        this.md5=md5;
        return this;
    }

    public UploadManager guid(String guid){
        UploadManager.guid=guid;
        return this;
    }

    /**
     * 设置优先级
     * @param priority 优先级
     * @return
     */
    public UploadManager priority(int priority){
        this.priority=priority;
        return this;
    }
    /**
     * 设置待上传的文件
     * @param paths 文件列表
     * @return
     */
    public UploadManager files(List<String> paths){
        this.paths.clear();
        this.paths.addAll(paths);
        return this;
    }

    public void remove(String guid,String batchId,String filePath){
        db.del(guid,batchId,filePath);
    }
    public void remove(String guid,String batchId){
        db.del(guid,batchId);
    }

    /**
     * forceStop is set before disconnecting so onDisconnected does not retry.
     */
    public void close(){
        forceStop=true;
        socketClient.disconnect();
    }

    public Observable<List<UploadDesc>> getAllUpload(String guid){
        return db.getAll(guid);
    }

    /**
     * Call whenever the queue or connection changes; the two subscriptions drive connecting,
     * sending headers and closing.
     */
    public synchronized void checkUpload() {
        // Cleared so the next task emitted from the database can start. A file still being sent
        // on the open connection is kept: its replies are on their way.
        if(!socketClient.isConnected()) uploadingDesc=null;
        LogUtil.e("--start check--desc null");
        // 先退订上一次的查询, 否则每次检查都多一个订阅, 同一文件会被重复打开
        if(next!=null) next.unsubscribe();
        if(count!=null) count.unsubscribe();
        // distinct() drops a task equal to one this subscription already emitted, so a repeated
        // row does not restart its file.
        next = db.getNextTask(guid).distinct().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UploadDesc>() {
            @Override
            public void call(UploadDesc desc) {


                // With no connection or no task, connect(); onConnected then runs this check again
                // and the task is sent.
                if(!socketClient.isConnected()||desc==null){
                    LogUtil.e("----start conn...----");
                    socketClient.connect();
                }else{
                    // One file at a time: tasks emitted while another uploads are ignored.
                    if(uploadingDesc==null){

                        LogUtil.e("----return check------"+desc.fileMd5);


                        try {

                            uploadingDesc=desc;
                            // The header comes from block 0 via initedHeader(); the server's
                            // reply, parsed by dealResponse, names the next block to send.
                            socketClient.sendBytes(BlockUtil.createBlock(new RandomAccessFile(desc.filePath,"r"),0L,desc.batchId,desc.fileMd5,desc.filePath
                                    .substring(desc.filePath.lastIndexOf(".")+1),"",desc.guid).getDescribe().initedHeader()
                                    .toString().getBytes());
                            LogUtil.e("sendHeader---" + uploadingDesc.fileMd5);
                        } catch (Exception e) {
                            // Any failure opening the file or sending the header deletes the row
                            // and frees the slot.
                            uploadingDesc.desc="文件不存在";
                            uploadingDesc=null;
                            db.del(desc.guid,desc.batchId,desc.filePath);
                        }
                    }
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                checkUpload();
            }
        });



        count = db.getCount().distinct().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Kept for onDisconnected; an empty queue closes through close(), so no retry
                // follows.
                queueSize=integer;
                if(integer==0){
                    LogUtil.e("count is 0  close connection");
                    close();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }


    public void start(){
        if(paths==null||paths.size()==0) return;

        List<UploadDesc> lists=new ArrayList<>();
        for (String path : paths) {
            try {
                // MD5.encode throws FileNotFoundException for a missing path; that path is skipped
                // and close() is called, but the other paths are still queued.
                lists.add(new UploadDesc(guid,batchId,path,MD5.encode(path),"0","等待上传",desc, priority));
            } catch (FileNotFoundException e) {
                if(uploadingDesc!=null){
                    uploadingDesc.desc="文件不存在";
                }
                LogUtil.e("file is not exist close");
                close();
                e.printStackTrace();
            }
        }
        // Rows are saved before checking so the query can emit them; clearing paths keeps a
        // repeated start() from queueing them twice.
        db.saveLots(lists);
        paths.clear();
        checkUpload();
    }

    public Observable<Integer> getNSize(){
        return db.getCount();
    }

    /**
     * Returns -1 for an empty path, a missing file or a directory.
     */
    public static long getFileSize(String path){
        long size=-1;
        if(!TextUtils.isEmpty(path)){
            File file=new File(path);
            if(file.exists()&&file.isFile()){
                size = file.length();
            }
        }
        return size;
    }

    /**
     * Checks ";" first, then "#", then "b/s", then "0", so a reply with both "#" and "b/s" counts
     * as progress.
     */
    public int dealResponse(String res){

        int blockNo=-1;
        LogUtil.e("server response:"+res);
        if(res.contains(";")){
             // Second field plus one, e.g. "x;4" returns 5; no progress is posted.
             blockNo= Integer.parseInt(res.split(";")[1]);
            blockNo++;
        }else if(res.contains("#")){

            // "#3b/s900" reads 3 from the part before "b/s"; "#3" reads 3 directly.
            if(res.contains("b/s")&&!res.startsWith("b/s")){
                blockNo= Integer.parseInt(res.split("b/s")[0].split("#")[1]);
            }else{
                blockNo= Integer.parseInt(res.split("#")[1]);
            }

            // Block 3 counts as 4×BLOCK_SIZE bytes sent; the percentage is truncated to an int and
            // block 4 is returned.
            long currentByteSize=(blockNo+1)* BlockUtil.BLOCK_SIZE;
            uploadingDesc.progress=((int)(currentByteSize/(float)uploadingDesc.length*100))+"" ;
            uploadingDesc.humanReadableProgress=TrafficUtils.humanReadableByteCount(currentByteSize,true)+"/"+TrafficUtils.humanReadableByteCount(uploadingDesc.length,true);
            db.update(uploadingDesc);
            EventBus.getDefault().post(new UploadProgress(uploadingDesc.batchId,uploadingDesc.filePath,currentByteSize,uploadingDesc.length));
            blockNo++;
        }else if(res.contains("b/s")){
            long speed=0;
            try{

                // "b/s2048" gives 2048; a missing or unparsable number leaves 0, which is still
                // posted.
                speed=Long.parseLong(res.split("b/s")[1]);

            }catch (Exception e){
            }finally {
                Timber.e("speed:"+speed);
                EventBus.getDefault().post(new UploadSpeed(speed));
            }
            blockNo=-2;

        }else if(res.equals("0")){

            // Fields are copied because uploadingDesc is cleared before the row is deleted.
            String guidTmp=uploadingDesc.guid;
            String batchIdTmp=uploadingDesc.batchId;
            String filePathTmp= uploadingDesc.filePath;

            uploadingDesc=null;
            LogUtil.e("server response 0  desc null");
            int del = db.del(guidTmp,batchIdTmp,filePathTmp);
            LogUtil.e("del to next:"+del+"--> guid:"+guidTmp+"  batchId:"+batchIdTmp+"   file:"+filePathTmp);
            // A deleted row posts success; when nothing was deleted, checkUpload runs to move the
            // queue on.
            if(del>0){
                EventBus.getDefault().post(new UploadSuccess(batchIdTmp, filePathTmp));
            }else{
                checkUpload();
            }
            blockNo=-1;
        }else{
            // Any other reply closes the connection; forceStop keeps the disconnect from retrying.
            LogUtil.e("------>error:"+res);
            //上传错误,终止
            LogUtil.e("error response  close");
            close();
            blockNo=-3;
        }
        return blockNo;
    }
}
