/*
 * Wraps a native sound library loaded in the constructor. Each cktl method passes its arguments to
 * a private native counterpart and returns that call's error code or value, using the byte
 * constants declared here. Setup is cktlInit (open, then init) and teardown is cktlDealloc
 * (dealloc, then close). Separately, initAudio creates a streaming AudioTrack and a same-sized
 * byte buffer, which getBuffer exposes and fillBuffer writes out. openFile, readFile, seekFile and
 * closeFile share one stream field, so only one file is open at a time and openFile must come
 * first.
 */
package ixvaren.library;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CktlDriver {

    /**
     * Activity whose resources supply the AssetManager that openFile uses for any path not
     * starting with /mnt or /data.
     */
    private Activity _Parent;
    /**
     * Null until initAudio and again after deinitAudio. initAudio checks it to refuse a second
     * track, and suspend/resume check it to skip the track when none exists.
     */
    private AudioTrack mAudio;    //!< オーディオトラック
    /**
     * Array of mVirtualBufSize bytes returned by getBuffer; fillBuffer always writes starting from
     * index 0 of this array.
     */
    private byte[] mAudioBuffer;
    /**
     * Byte size shared by the buffer and the track: the requested size, raised to the platform
     * minimum when smaller. It is 0 whenever no track exists.
     */
    private int mVirtualBufSize;

    //────────────────ファイル読み込み用─────────
    private InputStream fileInputStream = null;

    //AudioTrack用の定数
    /**
     * オーディオの種類を指定する
     */
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    /*! データ型 */
    public static final byte cktlDataType_Audio = 0x01;        //!<オーディオデータ
    public static final byte cktlDataType_Bank = 0x02;        //!<音色バンクデータ
    public static final byte cktlDataType_CallLabel = 0x03;    //!<コールラベルデータ
    public static final byte cktlDataType_Sequence = 0x04;    //!<シーケンスデータ
    public static final byte cktlDataType_Group = 0x05;    //!<グループ

    /*! エラーコード */
    public static final byte cktlError_NoError = 0;    //!< エラーがない
    /**
     * The native calls return their int results as these codes, with 0 meaning no error; callers
     * compare a result against these byte values.
     */
    public static final byte cktlError_MemoryAllocFailed = 1;    //!< メモリ確保に失敗した
    public static final byte cktlError_PlayerNoIsOutOfRange = 2;        //!< プレイヤーナンバーが範囲外
    public static final byte cktlError_SeqNoIsOutOfRange = 3;    //!< シーケンスナンバーが範囲外
    public static final byte cktlError_AudioNoIsOutOfRange = 4;    //!< オーディオナンバーが範囲外
    public static final byte cktlError_WrongSeqData = 5;    //!< SEQデータが破損または異常
    public static final byte cktlError_ArchiveFileDoesNotExist = 6;    //!< アーカイブファイルがない
    public static final byte cktlError_ArchiveFileDoesNotOpen = 7;    //!< アーカイブファイルが開けない
    public static final byte cktlError_TemporaryFileCreationFailure = 8; //!< テンポラリーファイルの作成に失敗した
    public static final byte cktlError_SeqDataDoseNotExistOnMemory = 9;    //!< シーケンスデータがメモリ上に存在しない
    public static final byte cktlError_AudioDataDoseNotExistOnMemory = 10;    //!< オーディオデータがメモリ上に存在しない
    public static final byte cktlError_BankNoNotExist = 11;    //!< バンクナンバーが存在しない
    public static final byte cktlError_NotRelatedWithThePlayer = 12;    //!< プレイヤーと関係しいないバンクを解放しようとした
    public static final byte cktlError_DataDuringUse = 13;    //!< 使用中のデータを解放しようとした
    public static final byte cktlError_FileSizeError = 14;        //!< ファイルサイズが異常（0以下など）
    public static final byte cktlError_SarcIdentifierError = 15; //!< SARCファイルの識別子が異常
    public static final byte cktlError_BankIdentifierError = 16; //!< BANKデータの識別子が異常
    public static final byte cktlError_WarcIdentifierError = 17;    //!< WARCファイルの識別子が異常
    public static final byte cktlError_InfoChankIdentifierError = 18; //!< INFOファイルの識別子が異常
    public static final byte cktlError_DataChankIdentifierError = 19; //!< DATAファイルの識別子が異常
    public static final byte cktlError_OverTheHeapSize = 20;        //!< ヒープサイズをオーバーした
    public static final byte cktlError_OverTheLayerLevel = 21;    //!< レイヤー数をオーバーした
    public static final byte cktlError_SystemIsUninitialized = 22;    //!< CKTLシステムが未初期化
    public static final byte cktlError_InitializationError = 23;    //!<初期化エラー

    //
    // JNIインターフェイス
    //
    private native int nativecktlOpen();

    /**
     * The runtime binds native methods by name and signature, so each declaration here must match
     * a function exported by the loaded library.
     */
    private native int nativecktlInit(int dtHeapSize, byte m_PlayerCount, String archiveName, boolean _withCallLabel);

    private native int nativecktlClose();

    public void Halt() {
    }

    private native void nativecktlDealloc();

    private native int nativecktlLoadGroup(short groupNo);

    private native int nativecktlLoadAllGroup(int reserveHeapSize);

    private native int nativecktlFreeTopLayer();

    private native int nativecktlGetLayerLevel();

    private native int nativecktlGetGroupNumber(short layerNo);

    private native int nativecktlStartUnstoppableSequence(short sequenceNo);

    private native int nativecktlStartUnstoppableSequenceWithParameter(short sequenceNo, byte volume, byte pan);

    private native int nativecktlStartStoppableSequence(short sequenceNo, byte playertype);

    private native int nativecktlStartStoppableSequenceWithParameter(short sequenceNo, byte playertype, byte volume, byte pan);

    private native int nativecktlStartSequence(short CallLabelNo, byte volume, byte pan);

    private native int nativecktlStopStoppableSequence(byte playertype, short fadeTime);

    private native int nativecktlStopSequence(byte playerno, short fadeTime);

    private native int nativecktlStopSequenceWithLabel(short labelno, short fadeTime);

    private native int nativecktlPauseStoppableSequence(byte playertype, byte stop);

    private native int nativecktlPauseSequence(byte playerno);

    private native int nativecktlChangeTempoWithPlayerType(byte playertype, short tempo);

    private native int nativecktlChangeTempo(byte playerno, short tempo);

    private native int nativecktlChangeVolumeWithPlayerType(byte playertype, byte volume);

    private native int nativecktlChangeVolume(byte playerno, byte volume);

    private native int nativecktlChangePanWithPlayerType(byte playertype, byte pan);

    private native int nativecktlChangePan(byte playerno, byte pan);

    private native int naivecktlTransposeKeyWithPlayerType(byte playertype, byte trans);

    private native int nativecktlTransposeKey(byte playerno, byte trans);

    private native int nativecktlChangePitch(byte playerno, short pitch);

    private native short nativecktlGetStoppableSequenceInfo(byte playertype, byte parameterType);

    private native short nativecktlGetPlayerInfo(byte playerno, byte parameterType);

    private native short nativecktlGetDataCount(byte dt_type);

    private native short nativecktlGetCallLabelCount(byte groupno);

    private native int nativecktlGetGroupDataSize(byte groupno);

    private native int nativecktlGetMemorySize(byte heapno);

    private native void nativecktlGetAudioTrackVolume(byte[] dt_vol);

    private native short nativecktlGetLabelInfo(short label_no, byte labelInfoType);

    private native String nativecktlGetLabelName(short callLabel_no);

    private native String nativecktlGetGroupName(short group_no);

    private native void nativecktlStopAllSequence();

    private native void nativecktlSuspendSystem();

    private native void nativecktlResumeSystem();

    /**
     * コンストラクタ（ネイティブライブラリを読み込む）
     *
     * @param parent 親アクティビティ
     */
    public CktlDriver (Activity parent) {
        _Parent = parent;

        //オーディオ設定
        mAudio = null;
        // No track or buffer exists yet; initAudio creates both.
        mAudioBuffer = null;
        mVirtualBufSize = 0;

        Log.v("libCktl", "load");
        // Every native method is unusable until this library loads. If it cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and the constructor fails.
        System.loadLibrary("SmartAudio24Library");
    }

    /**
     * 初期化する
     *
     * @param dtHeapSize       ヒープサイズ
     * @param m_PlayerCount    Playerの個数
     * @param archiveName      アーカイブファイル名
     * @param _withCallLabel   コールラベルの有効無効
     * @return エラーコード
     */
    public int cktlInit(int dtHeapSize, byte m_PlayerCount, String archiveName, boolean _withCallLabel) {
        // Open must run before init. Its return value is ignored, so only the init result reaches
        // the caller.
        nativecktlOpen();
        return nativecktlInit(dtHeapSize, m_PlayerCount, archiveName, _withCallLabel);
    }

    /**
     * CKTLシステムを破棄する
     */
    public void cktlDealloc() {
        // Deallocation runs before close, reversing the open-then-init order of cktlInit.
        nativecktlDealloc();
        nativecktlClose();
    }

    /**
     * シーケンスデータ読み込み
     *
     * @param index ロードするグループ番号
     * @return エラーコード
     */
    public int cktlLoadGroup(short index) {
        return nativecktlLoadGroup(index);
    }

    /**
     * 全シーケンスデータ読み込み
     *
     * @param dt_mem 予約するヒープサイズ
     * @return エラーコード
     */
    public int cktlLoadAllGroup(int dt_mem) {
        return nativecktlLoadAllGroup(dt_mem);
    }

    /**
     * 一番上のレイヤ−のデータを解放する
     *
     * @return 結果
     */
    public int cktlFreeTopLayer() {
        return nativecktlFreeTopLayer();
    }

    /**
     * 現在のレイヤー数を取得する
     *
     * @return レイヤ−数
     */
    public int cktlGetLayerLevel() {
        return nativecktlGetLayerLevel();
    }

    /**
     * layerで確保されているグループ数を取得する
     *
     * @param layerNo レイヤーナンバー
     * @return グループ数
     */
    public int cktlGetGroupNumber(short layerNo) {
        return nativecktlGetGroupNumber(layerNo);
    }

    /**
     * 止まらないシーケンスの再生
     *
     * @param sequenceNo シーケンス番号
     * @return エラーコード
     */
    public int cktlStartUnstoppableSequence(short sequenceNo) {
        return nativecktlStartUnstoppableSequence(sequenceNo);
    }

    /**
     * 止まらないシーケンスの再生(ボリューム、パン指定）
     *
     * @param sequenceNo シーケンス番号
     * @param volume     最大の音量
     * @param pan        パン
     * @return エラーコード
     */
    public int cktlStartUnstoppableSequenceWithParameter(short sequenceNo, byte volume, byte pan) {
        return nativecktlStartUnstoppableSequenceWithParameter(sequenceNo, volume, pan);
    }

    /**
     * 止まるシーケンスの再生（止まるシーケンス　ＢＧＭ、アンビエンスＡなど）
     *
     * @param sequenceNo シーケンス番号
     * @param playertype プレイヤータイプ
     * @return エラーコード
     */
    public int cktlStartStoppableSequence(short sequenceNo, byte playertype) {
        // playertype is one of the cktlPlayerType constants.
        return nativecktlStartStoppableSequence(sequenceNo, playertype);
    }

    /**
     * 止まるシーケンスの再生(ボリューム、パン指定） （止まるシーケンス　ＢＧＭ、アンビエンスＡなど）
     *
     * @param sequenceNo シーケンス番号
     * @param playertype プレイヤータイプ
     * @param volume     最大の音量
     * @param pan        パン
     * @return エラーコード
     */
    public int cktlStartStoppableSequenceWithParameter(short sequenceNo, byte playertype, byte volume, byte pan) {
        return nativecktlStartStoppableSequenceWithParameter(sequenceNo, playertype, volume, pan);
    }

    /**
     * コールラベルを使ってシーケンスを再生する
     *
     * @param CallLabelNo コールラベル番号
     * @param volume      音量
     * @param pan         パン
     * @return エラーコード
     */
    public int cktlStartSequence(short CallLabelNo, byte volume, byte pan) {
        return nativecktlStartSequence(CallLabelNo, volume, pan);
    }

    /**
     * 止まるシーケンスの再生を止める
     *
     * @param playertype プレイヤータイプ
     * @param fadeTime  フェードアウトタイム
     * @return エラーコード
     */
    public int cktlStopStoppableSequence(byte playertype, short fadeTime) {
        return nativecktlStopStoppableSequence(playertype, fadeTime);
    }

    /**
     * 再生中のシーケンスを、1回のコールだけで停止できる。playerNumber指定。
     *
     * @param playerno プレイヤー番号
     * @param fadeTime フェードアウトタイム
     * @return エラーコード
     */
    public int cktlStopSequence(byte playerno, short fadeTime) {
        // Addresses a player by its number, while cktlStopStoppableSequence addresses one by a
        // cktlPlayerType value.
        return nativecktlStopSequence(playerno, fadeTime);
    }

    /**
     * 再生中のシーケンスを、1回のコールだけで停止できる。シーケンスラベル指定。
     *
     * @param labelno  シーケンスラベル
     * @param fadeTime フェードアウトタイム
     * @return エラーコード
     */
    public int cktlStopSequenceWithLabel(short labelno, short fadeTime) {
        return nativecktlStopSequenceWithLabel(labelno, fadeTime);
    }

    /**
     * 止まるシーケンスの再生を一時停止する
     *
     * @param playertype プレイヤータイプ
     * @param stop      一時停止の状態
     * @return エラーコード
     */
    public int cktlPauseStoppableSequence(byte playertype, byte stop) {
        return nativecktlPauseStoppableSequence(playertype, stop);
    }

    /**
     * 再生中のシーケンスを、1回のコールだけで一時停止できる。
     *
     * @param playerno プレイヤー番号
     * @return エラーコード
     */
    public int cktlPauseSequence(byte playerno) {
        return nativecktlPauseSequence(playerno);
    }

    /**
     * テンポを変更する
     *
     * @param playertype プレイヤータイプ
     * @param tempo    テンポ パーセントで計算 例）1.5倍なら　150（%）
     * @return エラーコード
     */
    public int cktlChangeTempoWithPlayerType(byte playertype, short tempo) {
        // Tempo is a percentage, so 100 keeps normal speed and 150 plays 1.5 times as fast.
        return nativecktlChangeTempoWithPlayerType(playertype, tempo);
    }

    /**
     * Takes the same tempo percentage, but targets a player number rather than a player type.
     */
    public int cktlChangeTempo(byte playerno, short tempo) {
        return nativecktlChangeTempo(playerno, tempo);
    }

    /**
     * ボリュームを変更する
     *
     * @param playertype プレイヤータイプ
     * @param volume   最大ボリューム
     * @return エラーコード
     */
    public int cktlChangeVolumeWithPlayerType(byte playertype, byte volume) {
        return nativecktlChangeVolume(playertype, volume);
    }

    public int cktlChangeVolume(byte playerno, byte volume) {
        return nativecktlChangeVolume(playerno, volume);
    }

    /**
     * PANを変更する
     *
     * @param playertype プレイヤータイプ
     * @param pan      パン
     * @return エラーコード
     */
    public int cktlChangePanWithPlayerType(byte playertype, byte pan) {
        return nativecktlChangePan(playertype, pan);
    }

    public int cktlChangePan(byte playerno, byte pan) {
        return nativecktlChangePan(playerno, pan);
    }

    /**
     * トランスポーズを変更する
     *
     * @param playertype プレイヤータイプ
     * @param trans    トランスポーズ
     * @return エラーコード
     */
    public int cktlTransposeKeyWithPlayerType(byte playertype, byte trans) {
        return nativecktlTransposeKey(playertype, trans);
    }

    public int cktlTransposeKey(byte playerno, byte trans) {
        return nativecktlTransposeKey(playerno, trans);
    }

    /**
     * ピッチを変更する
     *
     * @param playerno プレイヤー番号
     * @param pitch    ピッチ
     * @return エラーコード
     */
    public int cktlChangePitch(byte playerno, short pitch) {
        return nativecktlChangePitch(playerno, pitch);
    }

    /**
     * 止まるシーケンスの情報を取得する
     *
     * @param playertype    プレイヤータイプ
     * @param parameterType パラメータタイプ
     * @return 情報
     */
    public short cktlGetStoppableSequenceInfo(byte playertype, byte parameterType) {
        // parameterType takes a cktlPlayerParameterType value.
        return nativecktlGetStoppableSequenceInfo(playertype, parameterType);
    }

    /**
     * プレイヤー情報取得
     *
     * @param playerno      プレイヤー番号
     * @param parameterType パラメータタイプ
     * @return 情報
     */
    public short cktlGetPlayerInfo(byte playerno, byte parameterType) {
        // parameterType takes a cktlPlayerParameterType value; a Status result compares against
        // cktlPlayerState.
        return nativecktlGetPlayerInfo(playerno, parameterType);
    }

    /**
     * 指定されたデータタイプ（bank、callLabel、audio、sequence）のデータの数を取得する
     *
     * @param dt_type データタイプ
     * @return 数
     */
    public short cktlGetDataCount(byte dt_type) {
        // dt_type takes one of the cktlDataType constants, for example cktlDataType_Audio (1) or
        // cktlDataType_Sequence (4).
        return nativecktlGetDataCount(dt_type);
    }

    /**
     * Get the number of callLabel in the group/layer
     *
     * @param groupno グループ番号
     * @return コールラベルの数
     */
    public short cktlGetCallLabelCount(byte groupno) {
        return nativecktlGetCallLabelCount(groupno);
    }

    /**
     * 指定されたグループに必要なメモリーサイズ
     *
     * @param groupno グループNo
     * @return グループに必要なメモリーサイズ
     */
    public int cktlGetGroupDataSize(byte groupno) {
        return nativecktlGetGroupDataSize(groupno);
    }

    /**
     * 指定されたメモリタイプのメモリーサイズを取得する（1=Static、2=Heap）
     *
     * @param heapno メモリタイプ
     * @return メモリーサイズ
     */
    public int cktlGetMemorySize(byte heapno) {
        // Pass cktlMemoryType_Static or cktlMemoryType_Heap for the two memory types.
        return nativecktlGetMemorySize(heapno);
    }

    /**
     * オーディオトラックのボリュームを取得する
     *
     * @param dt_vol ボリュームの格納先
     */
    public void cktlGetAudioTrackVolume(byte[] dt_vol) {
        // Nothing is returned; the volume goes into the caller-supplied array, so the caller owns
        // and sizes it.
        nativecktlGetAudioTrackVolume(dt_vol);
    }

    /**
     * label_noを指定して、そのラベルのデータを取得する
     *
     * @param label_no      ラベルナンバー
     * @param labelInfoType ラベルデータタイプ groupNo、referenceCount、bankNo、masterVolume、sequencePriority など
     * @return ラベル情報
     */
    public short cktlGetLabelInfo(short label_no, byte labelInfoType) {
        // labelInfoType takes a cktlLabelInfoType value.
        return nativecktlGetLabelInfo(label_no, labelInfoType);
    }

    /**
     * CallLabelNoにより、名前を取得する
     *
     * @param callLabel_no コールラベルナンバー
     * @return 名前
     */
    public String cktlGetLabelName(short callLabel_no) {
        return nativecktlGetLabelName(callLabel_no);
    }

    /**
     * groupNoにより、名前を取得する
     *
     * @param group_no グループナンバー
     * @return 名前
     */
    public String cktlGetGroupName(short group_no) {
        return nativecktlGetGroupName(group_no);
    }


    /**
     * 再生中のシーケンスをすべて停止する
     */
    public void cktlStopAllSequence() {
        nativecktlStopAllSequence();
    }


    /**
     * Audioの再生を一時停止する
     */
    public void cktlSuspendSystem() {
        // The track stops first, so its output halts before the native system suspends. With no
        // track from initAudio, only the native side is suspended.
        if (mAudio != null) {
            mAudio.stop();
        }
        nativecktlSuspendSystem();
    }

    /**
     * Audioの再生を再開する
     */
    public void cktlResumeSystem() {
        if (mAudio != null) {
            // Track playback restarts before the native system resumes, reversing the suspend
            // order.
            mAudio.play();
        }

        nativecktlResumeSystem();
    }

    /**
     * Creates the streaming track only when none exists and returns its buffer size in bytes. It
     * returns -1 if a track is already present, so call deinitAudio first. nmChannel 1 selects
     * mono and any other value selects stereo; bit 1 selects 16-bit PCM and any other value
     * selects 8-bit.
     */
    public int initAudio(int samplingRate, int nmChannel, int bit, int bufSize) {
        int result = -1;

        if (mAudio == null) {
            int channel;
            int quantization;

            if (nmChannel == 1)
                channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            else
                channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

            if (bit == 1)
                quantization = AudioFormat.ENCODING_PCM_16BIT;
            else
                quantization = AudioFormat.ENCODING_PCM_8BIT;

            mVirtualBufSize = bufSize;
            // Suppose the platform minimum is 3528: a request of 1024 becomes 3528, while a
            // request of 8192 stays 8192. A negative error result from getMinBufferSize never
            // exceeds a positive request, so the request then stands.
            if (AudioTrack.getMinBufferSize(samplingRate, channel, quantization) > mVirtualBufSize) {
                mVirtualBufSize = AudioTrack.getMinBufferSize(samplingRate, channel, quantization);
            }

            // The buffer gets exactly the track's size, so one full buffer matches the track's
            // buffer.
            mAudioBuffer = new byte[mVirtualBufSize];
            mAudio = new AudioTrack(STREAM_TYPE, samplingRate, channel, quantization,
                    mVirtualBufSize, AudioTrack.MODE_STREAM);
            // Playback starts at once; in MODE_STREAM, sample data arrives afterwards through
            // fillBuffer writes.
            mAudio.play();
            result = mVirtualBufSize;
        }
        return result;
    }


    /**
     * Returns 0 after stopping and releasing the track and clearing the buffer fields, or -1 when
     * no track exists. After this call, initAudio can create a new track.
     */
    public int deinitAudio() {
        int result = 0;
        if (mAudio != null) {
            mAudio.stop();
            mAudio.release();
            mAudio = null;
            mAudioBuffer = null;
            mVirtualBufSize = 0;
        } else {
            result = -1;
        }
        return result;
    }


    public int initAudioThread() {
        // Raises the priority of whichever thread calls this method, not of a thread owned by this
        // class, and always returns 0.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        return 0;
    }

    public byte[] getBuffer() {
        // Returns the live array, not a copy, or null when no track exists. The caller writes
        // samples into it and then calls fillBuffer.
        return mAudioBuffer;
    }

    public int fillBuffer(int length) {
        // Writes length bytes from the start of the buffer, so length should not exceed
        // mVirtualBufSize. A track from initAudio is required. The write result is discarded and 0
        // is always returned.
        mAudio.write(mAudioBuffer, 0, length);
        return 0;
    }


    /**
     * Returns the byte count reported by available(), or 0 on IOException, so 0 does not
     * distinguish an empty file from a failure. Paths starting with /mnt or /data open from the
     * file system.
     */
    public int openFile(String filename) {
    	if(filename.startsWith("/mnt")){
    		try {
    			fileInputStream = new FileInputStream(filename);
    			return fileInputStream.available();
            } catch (IOException e) {
            	return 0;
            }
    	}
    	else if(filename.startsWith("/data")){
    		try {
    			fileInputStream = new FileInputStream(filename);
    			return fileInputStream.available();
            } catch (IOException e) {
            	return 0;
            }
    	}
        // Any other name is treated as a path inside the app's assets, resolved through the parent
        // activity.
        AssetManager assetManager = _Parent.getResources().getAssets();
        try {
            fileInputStream = assetManager.open(filename);
            return fileInputStream.available();
        } catch (IOException e) {
            return 0;
        }
    }


    public int readFile(byte[] buf, int size) {
        try {
            // Reads up to size bytes into buf starting at index 0. It returns the count read, -1
            // at end of stream or 0 on IOException, and needs a stream from openFile.
            return fileInputStream.read(buf, 0, size);
        } catch (IOException e) {
            return 0;
        }
    }


    /**
     * Skips forward from the current position, not from the file start, and ignores the count
     * actually skipped. It returns 1 on success or when no stream is open, and 0 on IOException.
     */
    public int seekFile(int offset) {
        try {
            if (fileInputStream != null) {
                fileInputStream.skip(offset);
            }
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }


    public int closeFile() {
        try {
            // Returns 1 when the stream closes or when nothing was open, and 0 if close throws
            // IOException.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }

    /*! PlayerType */
    public static final byte cktlPlayerType_BGM = 0;            //!< BGMプレイヤー
    public static final byte cktlPlayerType_AmbienceA = 1;        //!< アンビエントAプレイヤー
    public static final byte cktlPlayerType_AmbienceB = 2;        //!< アンビエントBプレイヤー

    /*! PlayerParameterType */
    public static final byte cktlPlayerParameterType_SequenceNo = 1;    //!< シーケンス番号
    public static final byte cktlPlayerParameterType_Status = 2;        //!< ステータス
    public static final byte cktlPlayerParameterType_Transpose = 3;    //!< トランスポーズ
    public static final byte cktlPlayerParameterType_Tempo = 4;        //!< テンポ

    /*! PlayerState */
    public static final byte cktlPlayerState_Stop = 0;                //!< プレイヤー状態:停止
    public static final byte cktlPlayerState_Play = 1;                //!< プレイヤー状態:演奏中
    public static final byte cktlPlayerState_Pause = 2;                //!< プレイヤー状態:一時停止
    public static final byte cktlPlayerState_FadeOut = 3;            //!< プレイヤー状態:フェードアウト

    /*! LabelInfoType */
    public static final byte cktlLabelInfoType_GroupNo = 1;            //!< グループ番号
    public static final byte cktlLabelInfoType_ReferenceCount = 2;    //!< 参照カウンタ
    public static final byte cktlLabelInfoType_BankNo = 3;            //!< バンク番号
    public static final byte cktlLabelInfoType_MasterVolume = 4;    //!< マスターボリューム
    public static final byte cktlLabelInfoType_SequencePriority = 5;    //!< シーケンス優先度

    /*! MemoryType */
    public static final byte cktlMemoryType_Static = 0x01;            //!< スタティックメモリ
    public static final byte cktlMemoryType_Heap = 0x02;                //!< ヒープメモリ
}
