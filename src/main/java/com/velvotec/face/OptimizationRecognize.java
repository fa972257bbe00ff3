/*
 * Runs face analysis on top of a native handle and model interpreters. initialize obtains the
 * handle, loads each requested model and reports a status or error code to the listener.
 * detectFaces writes a frame into the cut model and runs it to get face boxes, then turns those
 * boxes into per-face input through native code. It runs the feature model on each slice and
 * decodes age, gender, race and rectangle. Until both the cut and feature interpreters exist it
 * returns an empty array, so FACE_BOXES and FACE_FEATRUE must be loaded first.
 */
package com.velvotec.face;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.velvotec.bean.FaceFeatures;
import com.velvotec.tilite.BaseClassifier;
import com.velvotec.tilite.CutInterpreter;
import com.velvotec.tilite.FeatureInterpreter;
import com.velvotec.tilite.PointInterpreter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Map;

public class OptimizationRecognize {
    private static String logTag = OptimizationRecognize.class.getName();
    private StageTimer timer;
    /**
     * Held weakly, but get() is dereferenced directly in the GPU check and model loading, so the
     * Context must stay reachable throughout initialize.
     */
    private WeakReference<Context> contextRef;
    private ResultListener listener;
    /**
     * Native handle from init; both 0 and -1 count as invalid.
     */
    private long handle;
    private CutInterpreter cutClassifier;
    private FeatureInterpreter featureClassifier;
    private FaceLogger logger;
    private int modelStatus;
    /**
     * Passed to the native frame writer on each detectFaces call; being static, a change affects
     * every instance.
     */
    public static int rotation = 1;//图片选择角度

    public OptimizationRecognize(Context context, ResultListener listener) {
        this.contextRef = new WeakReference(context);
        this.timer = new StageTimer();
        this.listener = listener;
        this.logger = new FaceLogger(logTag, true);
        // Loaded here so the native calls in initialize and detectFaces can resolve.
        NativeFaceApi.loadLibrary();
    }

    private boolean isGpuSupported() {
        ActivityManager am =
            (ActivityManager)this.contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // A device that reports no configuration info is treated as lacking GPU support, which
        // sends loadModel to the CPU path.
        if (info == null) {
            return false;
        } else {
            this.logger.debug("GL version is" + info.reqGlEsVersion);
            return info.reqGlEsVersion >= 196609;
        }
    }

    /**
     * Copies one face's slice of the combined buffer into a new direct, native-order buffer of
     * subSize bytes; with a single face the whole buffer is returned as is. For index 2 the slice
     * covers bytes 884736 up to 1327104, so total must hold (index+1)*subSize bytes.
     */
    private ByteBuffer extractFrame(ByteBuffer total, int index, int totalFace) {
        if (totalFace == 1) {
            return total;
        } else {
            // The input buffer is direct, with no backing array, so the slice is read through a view of it.
            int subSize = 442368;
            // A duplicate has its own position and limit, so narrowing it leaves the shared buffer
            // untouched for the next face's slice.
            ByteBuffer slice = total.duplicate();
            slice.position(index * subSize);
            slice.limit(index * subSize + subSize);
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(subSize);
            byteBuffer.order(ByteOrder.nativeOrder());
            byteBuffer.put(slice);
            return byteBuffer;
        }
    }

    private void recordTime(int stage) {
        this.timer.record(stage);
    }

    /**
     * Creates the cut interpreter on CPU and sets modelStatus to 202. Any Exception becomes
     * InitTensorCPUException and any Error becomes InitTensorCPUError, which initialize reports as
     * 405 and 406.
     */
    private void initCpuClassifier(byte[] modelBytes) throws InitTensorCPUException, InitTensorCPUError {
        try {
            //interpreter初始化
            this.cutClassifier =
                (CutInterpreter)BaseClassifier.create(BaseClassifier.Model.CUT, BaseClassifier.Device.CPU, 2,
                    modelBytes);
            this.modelStatus = 202;
            this.logger.debug("faceFrameClassifier uses the CPU");
        } catch (Exception e) {
            this.logger.error("裁剪模型错误");
            this.logger.error(e.getMessage());
            throw new InitTensorCPUException("The Faceapp init with CPU has failed(caused by Exception),please try again");
        } catch (Error err) {
            this.logger.error("裁剪模型错误");
            this.logger.error(err.getMessage());
            throw new InitTensorCPUError("The Faceapp init with CPU has failed,please try again");
        }
    }

    /**
     * Mirrors the CPU path on GPU and sets modelStatus to 201. Failures become
     * InitTensorGPUException or InitTensorGPUError (codes 403 and 404), and nothing falls back to
     * CPU.
     */
    private void initGpuClassifier(byte[] modelBytes) throws InitTensorGPUException, InitTensorGPUError {
        try {
            //interpreter初始化
            this.cutClassifier =
                (CutInterpreter)BaseClassifier.create(BaseClassifier.Model.CUT, BaseClassifier.Device.GPU, 2,
                    modelBytes);
            this.logger.error("faceFrameClassifier uses the GPU,you'd better to use CPU mode.");
            this.modelStatus = 201;
        } catch (Exception e) {
            this.logger.error(e.getMessage());
            throw new InitTensorGPUException("The Faceapp with GPU has failed(caused by Exception),please try again");
        } catch (Error err) {
            this.logger.error(err.getMessage());
            throw new InitTensorGPUError("The Faceapp with GPU has failed(caused by Error");
        }
    }


    /**
     * Picks the asset and interpreter by model kind. For FACE_BOXES, fcgStatus 202 forces CPU; any
     * other value uses the GPU when supported and CPU otherwise. The feature branch always uses
     * CPU, and a failure there is not wrapped, so it reaches initialize's generic handler as 444.
     */
    private void loadModel(int fcgStatus, OptimizationRecognize.Model models) throws InitTensorCPUException, InitTensorGPUException {
        if (models == OptimizationRecognize.Model.FACE_BOXES) {
            byte[] modelBytes = NativeFaceApi.decryptModel(this.handle, "boxes_encrypt", this.contextRef.get().getAssets());
            if (fcgStatus == 202) {
                this.initCpuClassifier(modelBytes);
            } else if (this.isGpuSupported()) {
                this.initGpuClassifier(modelBytes);
            } else {
                this.initCpuClassifier(modelBytes);
            }
        } else if (models == OptimizationRecognize.Model.FACE_POINT) {
            //加载点model
            byte[] modelBytes = NativeFaceApi.decryptModel(this.handle, "points_encrypt",
                this.contextRef.get().getAssets());
            PointInterpreter pointInterpreter=(PointInterpreter)BaseClassifier.create(BaseClassifier.Model.POINT,BaseClassifier.Device.CPU,2,modelBytes);
        } else {
            //加载特征模型
            byte[] modelBytes = NativeFaceApi.decryptModel(this.handle, "converted_model_encrypt",
                this.contextRef.get().getAssets());
            this.featureClassifier =
                (FeatureInterpreter)BaseClassifier.create(BaseClassifier.Model.features, BaseClassifier.Device.CPU, 2, modelBytes);

        }
    }

    /**
     * Either value returned by init marks a failed handle.
     */
    private boolean isHandleValid() {
        return this.handle != -1L && this.handle != 0L;
    }

    /**
     * Only the cut and feature interpreters are required; the point interpreter plays no part in
     * detectFaces.
     */
    private boolean isReady() {
        return this.isHandleValid() && this.cutClassifier != null && this.featureClassifier != null;
    }


    /**
     * Clamps each normalized coordinate into [0,1] in place, altering the caller's array, then
     * scales by frame size. For 640x480 and box {-0.1, 0.5, 1.2, 0.75}: top 0, left 320, bottom
     * 480, right 480.
     */
    private FaceFeatures.Rect2 toFaceRect(float[] box, int width, int height) {
        // The loop body only touches indices 0..3, so repeating it has no further effect; box needs
        // at least four entries.
        for(int k = 0; k < box.length; ++k) {
            box[0] = box[0] < 0.0F ? 0.0F : box[0];
            box[1] = box[1] < 0.0F ? 0.0F : box[1];
            box[2] = box[2] < 0.0F ? 0.0F : box[2];
            box[3] = box[3] < 0.0F ? 0.0F : box[3];
            box[0] = box[0] > 1.0F ? 1.0F : box[0];
            box[1] = box[1] > 1.0F ? 1.0F : box[1];
            box[2] = box[2] > 1.0F ? 1.0F : box[2];
            box[3] = box[3] > 1.0F ? 1.0F : box[3];
        }

        // Box order is top, left, bottom, right; with width 640 and box[1]=0.5, left is 320.
        return new FaceFeatures.Rect2((int)((float)width * box[1]), (int)((float)height * box[0]), (int)((float)width * box[3]), (int)((float)height * box[2]));
    }

    /**
     * Sized at four bytes per element of pointData and filled by native code. extractFrame later
     * reads it in 442368-byte slices per face, that is 110592 elements of pointData per face.
     */
    private ByteBuffer createInputBuffer(byte[] pointData) {
        ByteBuffer inputBuffer = ByteBuffer.allocateDirect(pointData.length * 4);
        inputBuffer.order(ByteOrder.nativeOrder());
        NativeFaceApi.setBuffer(this.handle, inputBuffer, pointData);
        return inputBuffer;
    }

    /**
     * Returns the race of the highest score in the first row; ties keep the earlier index because
     * only a strictly greater score replaces the max. A row longer than five throws, and index 4
     * maps to Other. Scores {0.1, 0.2, 0.6, 0.05, 0.05} give index 2, Asian.
     */
    private FaceFeatures.Race decodeRace(float[][] arr) {
        float base = arr[0][0];
        int maxIndex = 0;
        if (arr[0].length > 5) {
            throw new IndexOutOfBoundsException("error results");
        } else {
            for (int i = 1; i < arr[0].length; i++) {
                if (arr[0][i] > base) {
                    base = arr[0][i];
                    maxIndex = i;
                }
            }

            //白人   黑人 亚洲人  印度人 其他
            if (maxIndex==0){
                return FaceFeatures.Race.Whites;
            }else if(maxIndex==1){
                return FaceFeatures.Race.Black;
            }else if (maxIndex==2){
                return FaceFeatures.Race.Asian;
            }else if (maxIndex==3){
                return FaceFeatures.Race.Indian;
            }else {
                return FaceFeatures.Race.Other;
            }

        }
    }

    /**
     * Returns one FaceFeatures per box the cut model keeps, in the order its index output lists
     * them, or an empty array when not ready or when no face is found.
     */
    public FaceFeatures[] detectFaces(byte[] pixels, int width, int height) {
        logger.error("宽高"+width+"  "+height);
        if (!this.isReady()) {
            // 抽帧过快时模型还没有加载完成
            return new FaceFeatures[0];
        } else if (this.handle == 0L) {
            return new FaceFeatures[0];
        } else {
            //区域检测
            NativeFaceApi.writeFrameInputBuffer(this.handle, this.cutClassifier.getInputBuffer(), pixels, width, height,rotation);
            Map<Integer, Object> output = this.cutClassifier.runInference();
            this.recordTime(5);

            //判断后确保存在人脸
            float[][] predBox = (float[][])output.get(0);
            int[] indices = (int[])output.get(1);
            ByteBuffer boxNum = (ByteBuffer)output.get(2);
            // The first byte of output 2 is the face count, and indices map each kept box to its
            // row in predBox; with count 2 and indices {3, 0}, rows 3 and then 0 are kept.
            float[][] filteredPredBox = new float[boxNum.get(0)][4];

            for(int i = 0; i < boxNum.get(0); ++i) {
                filteredPredBox[i] = predBox[indices[i]];
            }


            // Checked after the copy loop, which runs zero times when there are no faces;
            // returning here keeps filteredPredBox[0] from being read below.
            if (boxNum.get(0) == 0) {
                return new FaceFeatures[0];
            } else {
                //检测点代码  传入裁剪后结果
                ByteBuffer inputBuffer = this.createInputBuffer(NativeFaceApi.handlePointDataEx(this.handle, filteredPredBox, filteredPredBox.length, filteredPredBox[0].length));

                int faceCount = boxNum.get(0);
                FaceFeatures[] faces = new FaceFeatures[faceCount];
                for (int i = 0; i < faceCount; i++) {
                    ByteBuffer facePointData = this.extractFrame(inputBuffer, i, faceCount);
                    //指定点和数据填充成内存之后  推测
                    Map<Integer, Object> featureOutput = this.featureClassifier.runInference(facePointData);
                    FaceFeatures face = new FaceFeatures();
                    //年龄这里
                    face.setAge(Float.valueOf((((float[][])featureOutput.get(0))[0][0])*10).intValue());

                    //性别这里
                    face.setGender(((float[][])featureOutput.get(1))[0][0] > ((float[][])featureOutput.get(1))[0][1] ?
                            FaceFeatures.Gender.Male : FaceFeatures.Gender.Female);

                    face.setRace(this.decodeRace(((float[][])featureOutput.get(2))));

                    face.setRect(this.toFaceRect(filteredPredBox[i], width, height));
                    logger.debug("年龄结果："+new DecimalFormat("0.000000000").format(((float[][])featureOutput.get(0))[0][0]));
                    logger.debug("男女结果："+new DecimalFormat("0.000000000").format(((float[][])featureOutput.get(1))[0][0])+"  "+new DecimalFormat("0.0000000000").format(((float[][])featureOutput.get(1))[0][1]));
                    //白人   黑人 亚洲人  印度人 其他
                    logger.debug("种族结果："+"白人--"+new DecimalFormat("0.000000000").format(((float[][])featureOutput.get(2))[0][0])+" 黑人--"+new DecimalFormat("0.0000000000").format(((float[][])featureOutput.get(2))[0][1])+" 亚洲人--"+new DecimalFormat("0.000000000").format(((float[][])featureOutput.get(2))[0][2])+" 印度人--"+new DecimalFormat("0.0000000000").format(((float[][])featureOutput.get(2))[0][3])+" 其他--"+new DecimalFormat("0.000000000").format(((float[][])featureOutput.get(2))[0][4]));

                    faces[i] = face;
                }

                return faces;
            }
        }
    }

    //人脸检测模型初始化
    public void initialize(int status, OptimizationRecognize.Model[] models) {
        // Models load in array order, and the first failure stops the loop, leaving later models
        // unloaded. With no listener the method returns right after init without loading anything;
        // an invalid handle reports 401. The status argument reaches loadModel, where 202 forces
        // the cut model onto CPU.
        try {
            handle = NativeFaceApi.init(this.contextRef.get());
            if (this.listener == null) {
                return;
            } else if (!this.isHandleValid()) {
                this.listener.onError(401);
                return;
            }
            for (int index = 0; index < models.length; ++index) {
                OptimizationRecognize.Model model = models[index];
                this.loadModel(status, model);
            }
            //模型初始化成功返回
            this.listener.onSuccess(this.modelStatus);
        } catch (InitTensorGPUException e) {
            this.logger.error(e.getMessage());
            this.listener.onError(403);
        } catch (InitTensorGPUError e) {
            this.logger.error(e.getMessage());
            this.listener.onError(404);
        } catch (InitTensorCPUException e) {
            this.logger.error(e.getMessage());
            this.listener.onError(405);
        } catch (InitTensorCPUError e) {
            this.logger.error(e.getMessage());
            this.listener.onError(406);
        } catch (Exception | Error e) {
            this.logger.error(e.getMessage());
            this.listener.onError(444);
        }

    }

    public static enum Model {
        FACE_POINT,
        FACE_BOXES,
        FACE_FEATRUE;

        private Model() {
        }
    }

    /**
     * onSuccess receives modelStatus: 201 for GPU, 202 for CPU, or 0 when no FACE_BOXES model was
     * requested. onError receives 401 for a bad handle, 403 to 406 for cut-model setup failures,
     * and 444 for anything else.
     */
    public interface ResultListener {
        void onSuccess(int status);

        void onError(int code);
    }
}
