/*
 * Renders looping preview frames for a project by compositing layers into one shared frameBuffer.
 * The constructor prepares everything once: a scaled base image, an inpainted copy where the
 * preview marks areas, a triangle mesh built from the project points, the composite cutout layer,
 * an optional GL backdrop renderer, an optional sky renderer and the project motion state.
 * getFrame is the entry point. It draws the background, either from the JPEG cache in previewDir
 * or through drawBackground, then adds sky and overlays, copies the buffer and post-processes the
 * copy with segmentation, texts, motion, crop, resize and title bar. Every draw method writes
 * through frameCanvas, so getFrame holds the instance lock for the whole sequence.
 */
package app.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;

import app.data.dao.ProjectMotionDao;
import app.data.dao.SegmentationDao;
import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import app.model2.AnimationType;
import app.segment.label.SegmentLabel;

import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayMotionEffect;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Ponto;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.SegmentacaoProjeto;
import com.talranix.eltara.core.beans.Sky;
import com.talranix.eltara.core.beans.TextoProjeto;

import app.imaging.BitmapBlurHelper;
import parallax.gl.OverlayGlRenderer;
import parallax.layout.ProjectMode;
import parallax.view.ParallaxManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class ProjectFrameRenderer {

    /**
     * When true, getFrame saves each background it computes to previewDir so later calls for the
     * same cyclic frame decode it instead of re-rendering the mesh.
     */
    public boolean saveFrames = false;
    public int width;
    public int height;
    public Projeto project;
    public Bitmap sourceImage;//foto original para o cabecalho
    public Context context;
    public float frameRate;
    /**
     * Loop length in milliseconds; drawBackground uses it as the period of the two mesh passes and
     * their crossfade.
     */
    public int size;//tamanho em milissegundos do ciclo
    /**
     * Frames per loop; getFrame takes frame indices modulo this, so it must be at least one.
     */
    public int frameCount;
    /**
     * Multiplier from project coordinates to render pixels; every x, y, width, height and crop
     * value is multiplied by it.
     */
    public float scale = 1;
    public Bitmap baseBitmap; //imagem do projeto na escala de renderização
    public TriangleMesh layers;
    /**
     * Cutout layer drawn last in drawBackground so it stays in front of the moving mesh.
     */
    public Bitmap composite;// camada segmentada desenhada sobre cada frame
    /**
     * Working surface at scaled project size; sky, overlays and background all draw into it
     * through frameCanvas, and getFrame copies it before post-processing.
     */
    public Bitmap frameBuffer;//Mapa para cada frame renderizado
    public Canvas frameCanvas;
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint skyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint spritePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ColorFilter skyColorFilter;
    public Paint skyAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_OUT erases destination pixels wherever the mask is opaque, so a mask cuts holes in an
     * overlay.
     */
    public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only created when the layout is not None and a caption was given; applySegmentation is
     * called only when it is non-null.
     */
    public OverlayGlRenderer glRenderer;
    /**
     * Only created when the project has a sky; drawSky relies on that pairing.
     */
    public FrameRenderer skyRenderer;

    public Bitmap overlayFrame;
    public Canvas overlayCanvas;
    public Bitmap skyFrame;
    public Canvas skyCanvas;
    /**
     * Holds cached background JPEGs; emptied on construction and on release.
     */
    public final File previewDir;

    public Bitmap titleBitmap;
    public String subtitle;
    public String caption;
    public ParallaxManager backdropRenderer;

    public boolean hasTitleBar;
    public float titleBarHeight;
    /**
     * Built once from the project's motion effects and recomputed per frame in getFrame.
     */
    public TransformConfig motionState;

    public ProjectFrameRenderer(Context context, final Projeto project, float scale, Bitmap titleImage,
                                int width, int height, float frameRate, int size, boolean save, int blurRadius,
                                String capital, String sub) {

        this.saveFrames = save;
        this.scale = scale;


        this.hasTitleBar = titleImage != null;
        this.sourceImage = titleImage;
        this.context = context;
        this.width = width;
        this.height = height;

        this.frameRate = frameRate;
        this.size = size;
        // For example, size 3000 ms at 30 fps gives 90 frames; the cast truncates, so 1000 ms at
        // 29.97 fps gives 29.
        this.frameCount = (int) (size * frameRate / 1000);
        this.project = project;
        this.subtitle = sub;
        this.caption = capital;

        effectPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Cache file names depend only on project id and frame index, so stale files are deleted
        // before any frame is read.
        previewDir = new File(context.getCacheDir(), "ZoePreview");
        previewDir.mkdirs();
        //limpa cache
        for (File cached : previewDir.listFiles()) {
            cached.delete();
        }

        if (hasTitleBar) {
            //proporção da imagem do título
            float heightRatio = (float) sourceImage.getHeight() / sourceImage.getWidth();

            //escala imagem do titulo
            titleBarHeight = (width > height ? width : height) * 0.15f;

            titleBarHeight = titleBarHeight < 80 ? 80 : titleBarHeight;

            // Width equals the bar height and height keeps the image aspect: a 200x100 title at
            // bar 288 becomes 288x144.
            titleBitmap = Bitmap.createScaledBitmap(sourceImage, Math.round(titleBarHeight),
                    Math.round(titleBarHeight * heightRatio), true);
            fadePaint.setStyle(Paint.Style.FILL);
            fadePaint.setColor(Color.WHITE);
            // Horizontal gradient from opaque white at x=0 to transparent at half the width; CLAMP
            // keeps the right half transparent.
            Shader shader = new LinearGradient(0, titleBitmap.getHeight(),
                    width / 2, titleBitmap.getHeight(), Color.WHITE, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP);
            fadePaint.setShader(shader);
        }

        // loadImageBounds is called before imageWidth and imageHeight are read.
        project.loadImageBounds();
        int scaledWidth = (int) (project.imageWidth * scale);
        project.loadImageBounds();
        int scaledHeight = (int) (project.imageHeight * scale);

        baseBitmap = Bitmap.createScaledBitmap(project.bitmap, scaledWidth, scaledHeight, true);
        Bitmap previewScaled = null;
        if (project.previewBitmap!=null) {
            // Scaled to the base size so the inpaint mask lines up pixel for pixel with the base.
            previewScaled = Bitmap.createScaledBitmap(project.previewBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        }
        // Mutable copy that receives the inpainting; baseBitmap stays untouched and is redrawn
        // under every frame.
        Bitmap baseWithoutPoints =  baseBitmap.copy(Bitmap.Config.ARGB_8888,true);

        if (previewScaled != null) {
            //preenche (inpaint) a imagem base nas áreas marcadas pelo preview
            Mat baseMatrix = new Mat();
            Utils.bitmapToMat(baseWithoutPoints, baseMatrix);
            baseMatrix.convertTo(baseMatrix, 0);
            Imgproc.cvtColor(baseMatrix, baseMatrix, 1);
            Mat previewMatrix = new Mat();
            Utils.bitmapToMat(previewScaled, previewMatrix);
            previewMatrix.convertTo(previewMatrix, 0);
            Imgproc.cvtColor(previewMatrix, previewMatrix, 6);
            Photo.inpaint(baseMatrix, previewMatrix, baseMatrix, 1.0, 1);

            // The inpainted result is written back into baseWithoutPoints, and the mesh is built
            // from it, so the moving triangles don't carry the marked content.
            Utils.matToBitmap(baseMatrix, baseWithoutPoints);
        }
        layers = new TriangleMesh(baseWithoutPoints);

        // adiciona pontos caso existam
        for (Ponto ponto : project.points) {
            // Points are scaled into render space to match the scaled base image.
            layers.insertPoint(ponto.scaled(scale));
        }
        layers.initBitmap(baseWithoutPoints);
        Bitmap segmented;
        // With no points there is no cutout, and the source bitmap itself becomes the composite.
        if (layers.points.size() <= 0) {
            segmented = layers.sourceBitmap;
        } else {
            //desenha os triângulos da malha e recorta para o tamanho da imagem
            Bitmap meshBitmap = Bitmap.createBitmap(layers.paddedBitmap.getWidth(), layers.paddedBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas meshCanvas = new Canvas(meshBitmap);
            for (TriangleMesh.Triangle triangle : layers.triangles) {
                if (triangle.isOuter()) {
                    TriangleMesh.Triangle.drawTriangle(triangle, meshCanvas, Bitmap.Config.ARGB_8888);
                }
            }
            segmented = Bitmap.createBitmap(meshBitmap, layers.offsetX, layers.offsetY,
                    layers.sourceBitmap.getWidth(), layers.sourceBitmap.getHeight());
        }
        composite = segmented;
        // When there are no points this canvas draws onto layers.sourceBitmap itself, because
        // composite is the same object.
        Canvas canvas = new Canvas(composite);
        // previewBase stays fully transparent unless a preview exists; in that case it holds the
        // base with the preview painted over it.
        Bitmap previewBase = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas previewCanvas = new Canvas(previewBase);
        if (previewScaled != null) {
            previewCanvas.drawBitmap(baseBitmap, 0, 0, null);
            previewCanvas.drawBitmap(previewScaled, 0, 0, BitmapUtils.paint);
        }
        canvas.drawBitmap(previewBase, 0, 0, defaultPaint);

        frameBuffer = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBuffer);
        // Prefills the buffer so it holds the plain base before the first frame.
        frameCanvas.drawBitmap(baseBitmap, 0, 0, defaultPaint);

        if (project.getLayout() != ProjectMode.None && this.caption != null) {
            backdropRenderer = new ParallaxManager(this.context, project);
            // The parallax backdrop is rendered once, scaled to buffer size and handed to the GL
            // renderer with the caption and subtitle, and the surface is initialized right away.
            Bitmap backdrop = backdropRenderer.renderPreview(this.context, true, project.loops / 100f, true, false);
            backdrop = Bitmap.createScaledBitmap(backdrop, frameBuffer.getWidth(), frameBuffer.getHeight(), true);
            glRenderer = new OverlayGlRenderer(backdrop, frameBuffer, 1, this.caption, this.subtitle);
            glRenderer.onSurfaceCreated(null, null);
        }

        if (project.sky != null) {
            final String resourceDir = "projects/" + project.id + "/segmentation";
            File resourceDirFile = VideoFileUtils.getOrCreateDir(context, resourceDir);
            final String fileName = SegmentLabel.SKY.name() + ".png";
            File file = new File(resourceDirFile, fileName);
            // The sky mask comes from a stored SKY.png in the project's segmentation folder;
            // without that file the mask is null.
            Bitmap skyMask = file.exists() ? BitmapUtils.decodeScaled(Uri.fromFile(file), scaledWidth, scaledHeight) : null;
            SegmentacaoProjeto sky_segm =
                    SegmentationDao.getInstance().getSegmentation(project.id, SegmentLabel.SKY.name());
            sky_segm.scaleBounds(scale);
            skyRenderer = new FrameRenderer(
                    this.context,
                    sky_segm.bounds,
                    skyMask,
                    scaledWidth,
                    scaledHeight,
                    project.sky.getFile(context, Sky.SkyLocation.ZIP_MAIN));
            // The same filter goes on skyPaint and spritePaint, so overlays and texts drawn with
            // spritePaint are tinted too.
            skyColorFilter = BitmapUtils.createColorFilter(project.flags, project.rotation / 100f, 0.5f);
            skyPaint.setColorFilter(skyColorFilter);
            spritePaint.setColorFilter(skyColorFilter);
        }
        //finalizar carregamento dos efeitos de movimento
        project.loadImageBounds();
        float motionWidth = project.imageWidth * scale;
        project.loadImageBounds();
        float motionHeight = project.imageHeight * scale;
        // Sized to the scaled image so translations computed later are in render pixels.
        this.motionState =
                new TransformConfig(motionWidth, motionHeight);
        ProjectMotionDao.applyMotionEffects(this.motionState, project);

    }

    /**
     * Draws every project overlay into frameBuffer at time mSecs; when blend is set, video
     * overlays crossfade with their frame at timeTarget using progress.
     */
    public final void drawOverlays(float mSecs, float progress, boolean blend, float timeTarget) {
        for (OverlayProjeto oProject : project.overlays) {
            Overlay overlay = oProject.overlay;

            File overlayDirFile = overlay.getFile(context, Overlay.FileKind.ZIP_MAIN);
            int scaledWidth = (int) (oProject.width * scale);
            int scaledHeight = (int) (oProject.height * scale);
            Bitmap overlayBitmap = null;

            // Ordinal 1 decodes the still preview at scaled size; ordinal 0 pulls a frame from the
            // overlay's extracted folder, but only if it has files. Any other ordinal leaves the
            // bitmap null and the overlay is skipped.
            switch (overlay.type.ordinal()) {
                case 1:
                    overlayBitmap = BitmapUtils.decodeScaled(overlay.previewUri, scaledWidth, scaledHeight);
                    break;
                case 0:
                    if (overlayDirFile.listFiles().length > 0) {
                        overlayBitmap = loadOverlayFrame(oProject, mSecs, scaledWidth, scaledHeight);
                    }
                    break;
            }
            if (overlayBitmap != null) {

                // Each overlay gets a fresh transparent full-frame layer, so masks and filters
                // affect only that overlay.
                overlayFrame = Bitmap.createBitmap(frameBuffer.getWidth(), frameBuffer.getHeight(), Bitmap.Config.ARGB_8888);
                overlayCanvas = new Canvas(overlayFrame);

                //preenche buffer para interpolacao
                if (overlay.type == Overlay.MediaType.Video && blend) {
                    Bitmap overlayBitmapTarget = loadOverlayFrame(oProject, timeTarget, scaledWidth, scaledHeight);

                    // Alphas split by progress: with depth 0.8 and progress 0.25, the target frame
                    // draws at 153 and the current frame at 51. Non-video overlays use depth*255
                    // alone.
                    spritePaint.setAlpha((int) (oProject.depth * 255 * (1 - progress)));
                    Matrix frameMatrix = createOverlayMatrix(oProject, timeTarget);
                    overlayCanvas.drawBitmap(overlayBitmapTarget, frameMatrix, spritePaint);
                }

                spritePaint.setAlpha((int) (oProject.depth * 255 * (overlay.type == Overlay.MediaType.Video ? progress : 1)));
                Matrix frameMatrix = createOverlayMatrix(oProject, mSecs);
                overlayCanvas.drawBitmap(overlayBitmap, frameMatrix, spritePaint);


                Bitmap maskBitmap = null;
                if (oProject.hasMask()) {
                    // The mask is decoded from maskUri's path and stretched to the whole frame
                    // before it erases through maskPaint.
                    maskBitmap = BitmapFactory.decodeFile(oProject.maskUri.getPath())
                            .copy(Bitmap.Config.ARGB_8888, true);
                }

                if (maskBitmap != null) {
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, overlayFrame.getWidth(), overlayFrame.getHeight(), true);
                    overlayCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
                }
                if (oProject.isAnimated()) {
                    // A color filter only applies at draw time, so the layer is redrawn into a new
                    // bitmap through colorPaint.
                    colorPaint.setColorFilter(BitmapUtils.createColorFilter(oProject.effectType, oProject.rotationSpeed, 1));
                    Bitmap result = Bitmap.createBitmap(overlayFrame.getWidth(),
                            overlayFrame.getHeight(), overlayFrame.getConfig());
                    Canvas canvas = new Canvas(result);
                    //define cor de filto conforme configuracao
                    canvas.drawBitmap(overlayFrame, 0, 0, colorPaint);
                    overlayFrame = result;
                }

                frameCanvas.drawBitmap(overlayFrame, 0, 0, overlayPaint);
            }
        }
    }

    /**
     * Draws the current sky frame into frameBuffer; with blend, the frame at timeTarget is laid on
     * top at alpha 255*(1-progress).
     */
    public final void drawSky(float mSecs, float progress, boolean blend, float timeTarget) {
        if (project.sky != null) {
            float freq = project.sky.frameRate;

            // sky.frameCount serves as the loop length in milliseconds: mSecs 2500, frameCount
            // 2000 and 24 fps give (500*24)/1000 = frame 12.
            int frameNumber = (int) ((mSecs % project.sky.frameCount) * freq / 1000);

            //segurança contra index out of band
            File dir = project.sky.getFile(context, Sky.SkyLocation.ZIP_MAIN);
            // Indices past the extracted files are clamped to the last file.
            if (frameNumber >= dir.listFiles().length) {
                frameNumber = dir.listFiles().length - 1;
            }

            skyFrame = Bitmap.createBitmap(frameBuffer.getWidth(), frameBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            skyCanvas = new Canvas(skyFrame);

            Bitmap bmp = skyRenderer.renderFrame(frameNumber);
            //draw sky
            skyAlphaPaint.setAlpha(255);
            skyCanvas.drawBitmap(bmp, 0, 0, skyAlphaPaint);

            if (blend) {
                int frameNumberOverlap = (int) ((timeTarget % project.sky.frameCount) * freq / 1000);
                //segurança contra index out of band
                if (frameNumberOverlap >= dir.listFiles().length) {
                    frameNumberOverlap = dir.listFiles().length - 1;
                }

                Bitmap bmpCurrentFrame = skyRenderer.renderFrame(frameNumberOverlap);

                skyAlphaPaint.setAlpha((int) (255 * (1 - progress)));
                skyCanvas.drawBitmap(bmpCurrentFrame, 0, 0, skyAlphaPaint);
            }

            frameCanvas.drawBitmap(skyFrame, 0, 0, overlayPaint);
        }
    }

    /**
     * Stamps each project text image onto targetBitmap, scaled and centered on its x,y and rotated
     * about that center.
     */
    public final void drawTexts(Bitmap targetBitmap) {
        Canvas canvas = new Canvas(targetBitmap);
        for (TextoProjeto text : project.texts) {
            // spritePaint also carries the sky color filter when one is set.
            spritePaint.setAlpha((int) (text.opacity * 255));

            Bitmap fontBitmap = BitmapUtils.decodeUri(text.fontUri);

            Matrix frameMatrix = new Matrix();
            // The translate puts the top-left at center minus half the size; the rotation then
            // turns about the scaled center.
            frameMatrix.preTranslate((text.x - text.width / 2f) * scale, (text.y - text.height / 2f) * scale);
            frameMatrix.postRotate(text.rotation, text.x * scale, text.y * scale);

            fontBitmap = Bitmap.createScaledBitmap(fontBitmap, (int) (text.width * scale), (int) (text.height * scale), true);

            canvas.drawBitmap(fontBitmap, frameMatrix, spritePaint);
        }
    }

    /**
     * Drops the large bitmaps and the project and deletes cached frames; the instance can't render
     * afterwards because getFrame and the draw methods dereference these fields.
     */
    public void release() {
        layers.recycleTriangles();

        frameBuffer = null;
        composite = null;
        project = null;
        sourceImage = null;
        titleBitmap = null;
        System.gc();
        glRenderer = null;
        if (previewDir != null && previewDir.exists()) for (File cached : previewDir.listFiles()) {
            cached.delete();
        }
    }

    /**
     * Builds the placement matrix for an overlay at time mSecs, applying mirroring, position,
     * rotation and any motion effects.
     */
    public final Matrix createOverlayMatrix(OverlayProjeto overlayProject, float mSecs) {

        Matrix matrix = new Matrix();

        float overlayTranslateX = (overlayProject.x - overlayProject.width / 2f) * scale;
        float overlayTranslateY = (overlayProject.y - overlayProject.height / 2f) * scale;

        //cria matriz 3x3 de transformações
        matrix.setScale(overlayProject.motionIntensity == 1 ? -1 : 1,
                overlayProject.motionDuration == 1 ? -1 : 1,
                overlayProject.x * scale, overlayProject.y * scale);

        //carrega configuracoes do tipo do overlay para determinar a duracao do loop
        Overlay overlay = overlayProject.overlay;

        //opcionalmente desenha efeitos de movimento de overlay
        if (!overlayProject.motionEffects.isEmpty()) {
            //quanto maior, mais rápido toca o loop
            float overlaySpeed = overlayProject.getZoomFactor();
            // The loop length is overlay.frameCount, or 2000 when that is zero, divided by the
            // speed factor: 3000 at speed 1.5 gives 2000 ms.
            int loopDuration = overlay.frameCount;
            //calcula duracao do loop
            float duration = (loopDuration == 0 ? 2000 : loopDuration) / overlaySpeed;

            // This is the elapsed milliseconds within the loop, not a fraction.
            float loopPercent = mSecs % duration;
            TransformConfig state = new TransformConfig((overlayProject.width * scale),
                    (overlayProject.height * scale));

            List<OverlayMotionEffect> effects = overlayProject.motionEffects;
            if (effects != null && !effects.isEmpty()) {
                //aplica os efeitos desta animacao
                for (OverlayMotionEffect effect : effects) {
                    int configValue = effect.intensity;
                    int configDuration = effect.speed;

                    // Each effect's intensity and speed fill one pair of TransformConfig fields
                    // chosen by ordinal; the speed becomes a rate of 1/speed, so a speed of 0
                    // gives an infinite rate.
                    switch (AnimationType.valueOf(effect.name).ordinal()) {
                        case 0: {
                            // Intensity 100 gives 0.25, so up to 25% extra scale.
                            state.scaleX = configValue * 0.25f / 100f;//x% de escala maximo
                            state.scaleY = 1.0f / configDuration;

                            break;
                        }
                        case 3: {
                            state.depth = (configValue * 0.25f) / 100f;//x% de escala maximo
                            state.opacity = 1.0f / configDuration;

                            break;
                        }
                        case 2: {
                            state.zoom = (configValue * 0.25f) / 100f;//x% de escala maximo
                            state.alpha = 1.0f / configDuration;

                            break;
                        }
                        case 1: {

                            // Intensity maps linearly around 50: 0 gives -0.5, 50 gives 0 and 100
                            // gives 0.5.
                            state.pivotY = ((configValue - 50) * 0.5f) / 50f;//angulos em cima e em baixo
                            state.pivotZ = 1.0f / configDuration;

                            break;

                        }
                        case 4: {

                            // Intensity 100 gives 360 degrees; the cast drops fractions.
                            state.skewX = (int) (configValue * 3.6f);//3.6 graus por unidade
                            state.skewY = 1.0f / configDuration;

                            break;
                        }

                    }
                }
            }

            //agora recalcula novos valores de transicao
            MotionHelper.computeMotion(loopPercent, duration,
                    state);
            // The shake and translation from computeMotion add onto the static offset, and the
            // rotation and scale pivot follows the moved center.
            float offsetX = state.getShakeX() + state.getTransX();
            float offsetY = state.getShakeY() + state.getTransY();

            matrix.preTranslate(overlayTranslateX + offsetX, overlayTranslateY + offsetY);
            float rotationCenterX = overlayProject.x * scale + offsetX;
            float rotationCenterY = overlayProject.y * scale + offsetY;
            //aplica animacao editada e original
            matrix.postRotate(state.getRotate() + overlayProject.rotation,
                    rotationCenterX,
                    rotationCenterY);

            // A uniform scale of 1 + pivotX about the moved center, applied after the rotation.
            matrix.postScale(1 + state.getPivotX(), 1 + state.getPivotX(),
                    rotationCenterX,
                    rotationCenterY);
        } else {
            // Without effects, only the static placement and rotation apply.
            matrix.preTranslate(overlayTranslateX, overlayTranslateY);
            matrix.postRotate(overlayProject.rotation, overlayProject.x * scale, overlayProject.y * scale);
        }

        return matrix;
    }

    /**
     * Draws the base, then two mesh renders half a loop apart, then the composite; without points
     * only the base is drawn.
     */
    public final void drawBackground(int currentFrame) {

        frameCanvas.drawBitmap(baseBitmap, 0, 0, defaultPaint);
        if (layers.points.size() <= 0) return;

        float mSecs = (currentFrame * 1000f) / frameRate;

        Bitmap bitmapTime1 = MeshRenderer.getInstance().render(layers, size, frameRate, mSecs);

        // The second pass runs half a loop ahead: size 3000 and mSecs 500 give 2000.
        float mSecs2 = (mSecs + ((float) size / 2)) % size;
        Bitmap bitmapTime2 = MeshRenderer.getInstance().render(layers, size, frameRate, mSecs2);

        framePaint.setAlpha(255);
        frameCanvas.drawBitmap(bitmapTime1, 0, 0, framePaint);//sempre com alfa total

        //alfa-blend saindo da metade da onda para o final, pulando para o 0 depois
        int px = 255;//100% da config normal
        // A triangle wave hides the loop seam. For size 3000, fadeLength is 1500 and alphaStep is
        // 0.17. Alpha climbs from 0 at mSecs2 0 to 255 at 1500 and falls back to 0 at 3000, e.g.
        // 128 at 750 and 127 at 2250. The integer product truncates odd sizes, leaving a short
        // span at full alpha 255.
        float fadeLength = size * 50 / 100;
        float alphaStep = 255 / fadeLength;
        float fadeStart = size - fadeLength;
        if (mSecs2 >= fadeStart) {
            px = 255 + Math.round((fadeStart - mSecs2) * alphaStep);
        } else if (mSecs2 < fadeLength) {
            px = Math.round(alphaStep * mSecs2);
        }
        framePaint.setAlpha(px);

        frameCanvas.drawBitmap(bitmapTime2, 0, 0, framePaint);

        //blend com a camada segmentada
        frameCanvas.drawBitmap(composite, 0, 0, defaultPaint);
    }

    /*
    Renderiza o frame selecionado em um Bitmap final
     */
    public Bitmap getFrame(int currentFrame, boolean withOverlays, float progress,
                           boolean blend, int target) {
        // The whole sequence mutates frameBuffer and the shared paints, so concurrent callers are
        // serialized on this instance.
        synchronized (this) {

            int cyclicFrame = currentFrame % frameCount;
            Rect crop = project.cropRect;

            // The cache key uses the cyclic frame, so frames one loop apart share a background
            // file.
            String fileName = project.id + "_frame" + (currentFrame % frameCount) + ".jpg";
            File cachedBg = new File(previewDir, fileName);
            if (cachedBg.exists()) {
                Bitmap bmp = BitmapUtils.decodeUri(Uri.fromFile(cachedBg));
                framePaint.setAlpha(255);
                frameCanvas.drawBitmap(bmp, 0, 0, framePaint);
            } else {
                drawBackground(cyclicFrame);
                // Saved before sky and overlays, so the cache holds only the background.
                if (saveFrames) {
                    try {
                        BitmapUtils.saveBitmap(frameBuffer, cachedBg, Bitmap.CompressFormat.JPEG, 100);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            //agora desenha overlays
            if (withOverlays) {
                // Redrawing the buffer onto itself through skyPaint tints the background with the
                // sky color filter when one is set.
                frameCanvas.drawBitmap(frameBuffer, 0, 0, skyPaint);

                // Sky and overlays use the uncycled time so their own loops run on their own
                // periods; the target is reduced modulo frameCount first.
                float mSecs = currentFrame * 1000f / frameRate;
                float targetTime = (target % frameCount) * 1000f / frameRate;
                drawSky(mSecs, progress, blend, targetTime);
                drawOverlays(mSecs, progress, blend, targetTime);
            }

            // Post-processing works on a copy; the next call repaints frameBuffer's background
            // anyway.
            Bitmap target_bmp = frameBuffer.copy(Bitmap.Config.ARGB_8888, true);

            if (glRenderer != null) {
                target_bmp = applySegmentation(cyclicFrame, target_bmp);
            }


            // Texts go in after the GL pass so the segmentation doesn't move them.
            if (withOverlays) drawTexts(target_bmp);

            //renderiza efeitos de camada ao final
            if (!project.motionEffects.isEmpty() || project.zoom != 0f) {
                // Here the frame index and frameCount serve as time and duration, unlike the
                // millisecond values used for overlays.
                MotionHelper.computeMotion(currentFrame, frameCount,
                        motionState);
                float newTranslationX = motionState.getTransX() + motionState.getShakeX();
                float newTranslationY = motionState.getTransY() + motionState.getShakeY();

                Matrix matrix = new Matrix();
                float px, py;
                px = frameBuffer.getWidth() / 2f;
                py = frameBuffer.getHeight() / 2f;

                matrix.preTranslate(newTranslationX, newTranslationY);

                //aplica rotacao em torno do centro
                matrix.postRotate(motionState.getRotate(),
                        px + newTranslationX,
                        py + newTranslationY);

                // The stored baseScale is halved and added to 1: 0.4 gives 1.2, and pivotX adds on
                // top.
                float baseScale = motionState.baseScale * 0.5f + 1.0f;
                matrix.postScale(motionState.getPivotX() + baseScale,
                        baseScale + motionState.getPivotX(),
                        px + newTranslationX,
                        py + newTranslationY);
                //anima usando escala alterada
                Canvas tempCanvas = new Canvas(target_bmp);
                // A blurred copy fills the edges exposed when the transformed image shifts,
                // rotates or shrinks.
                Bitmap blur_bmp = BitmapBlurHelper.blur(
                        context,
                        target_bmp, 25, 1);
                // The canvas draws into target_bmp itself, so the sharp image is copied before the
                // blur overwrites it.
                Bitmap temp_bitmap = target_bmp.copy(Bitmap.Config.ARGB_8888, true);

                //desenha o fundo desfocado e a imagem transformada por cima
                tempCanvas.drawBitmap(blur_bmp, 0, 0, overlayPaint);
                tempCanvas.drawBitmap(temp_bitmap, matrix, effectPaint);

            }
            //se for um preview recortado, entao recorta o bitmap
            if (project.cropRect != null) {

                // Crop values are in project units and are scaled into render pixels.
                target_bmp = Bitmap.createBitmap(
                        target_bmp,
                        (int) (crop.left * scale),
                        (int) (crop.top * scale),
                        (int) (crop.width() * scale),
                        (int) (crop.height() * scale));
            }

            //redimensiona o Bitmap para o tamanho de saida
            Bitmap scaled_bmp = Bitmap.createScaledBitmap(target_bmp, width, height, true);

            //desenha o cabecalho com a imagem do titulo (caso exista)
            Canvas bmp_canvas = new Canvas(scaled_bmp);

            if (hasTitleBar && titleBitmap != null) {
                // The band starts at 10% of the bar height with a 5 px margin each side: bar 288
                // gives v 28.8 and a band from 23.8 to 177.8 for a 144 px title.
                float v = titleBarHeight * 0.1f;
                bmp_canvas.drawRect(0, v - 5, width,
                        v + titleBitmap.getHeight() + 5, fadePaint);
                bmp_canvas.drawBitmap(titleBitmap, titleBarHeight * 0.1f,
                        titleBarHeight * 0.1f, barPaint);
            }

            return scaled_bmp;
        }
    }

    /**
     * Moves the GL backdrop along the layout path for this frame and returns the renderer's output
     * bitmap.
     */
    public final Bitmap applySegmentation(int cyclicFrame, Bitmap target_bmp) {
        ProjectMode layout = project.getLayout();
        float tension = project.tempo / 100f;

        int imageWidth = target_bmp.getWidth();
        int imageHeight = target_bmp.getHeight();
        PointF point = layout.path.pointAt(cyclicFrame, frameCount);
        // tempo 0 to 100 maps effectScale from 0.1 to 1.0.
        float effectScale = 0.1f + 0.9f * tension;
        // The path point is scaled by half the image size around the center: x 0.5 on a 1000 px
        // image gives 750 at tempo 100 and 525 at tempo 0.
        float dx = 0.0f + point.x * (imageWidth / 2.0f) * effectScale + imageWidth / 2.0f;
        float dy = 0.0f + point.y * (imageHeight / 2.0f) * effectScale + imageHeight / 2.0f;
        glRenderer.render(dx, dy, true, target_bmp);
        // output is read under the renderer's lock.
        synchronized (glRenderer) {
            target_bmp = glRenderer.output;
        }
        return target_bmp;
    }

    /**
     * Picks the overlay's frame file for mSecs, speeding playback by the zoom factor, and returns
     * it at the given size.
     */
    public final Bitmap loadOverlayFrame(OverlayProjeto project, float mSecs, int width, int height) {
        Overlay overlay = project.overlay;

        File overlayDir = overlay.getFile(context, Overlay.FileKind.ZIP_MAIN);
        float effectSpeed = project.getZoomFactor();
        int fileTotal = overlayDir.listFiles().length;

        // Speed raises the frame rate and shortens the loop: rate 30, frameCount 4000 and speed 2
        // give rate 60 over 2000 ms, so mSecs 2500 selects frame (500*60)/1000 = 30.
        float frameRateScaled = overlay.frameRate * effectSpeed;
        float durationScaled = overlay.frameCount / effectSpeed;

        int frameNumber = (int) (mSecs % durationScaled * frameRateScaled / 1000f);

        // Indices past the extracted files are clamped to the last one.
        if (frameNumber >= fileTotal) {
            frameNumber = fileTotal - 1;
        }

        return VideoFileUtils.getFrameBitmap(frameNumber,
                overlayDir, width,
                height);
    }

}
