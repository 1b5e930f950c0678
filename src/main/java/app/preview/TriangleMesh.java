/*
 * Builds an incremental triangulation of control points over a bitmap and draws each triangle as
 * an affine-warped piece of that bitmap. initBitmap pads the source with replicated borders into
 * paddedBitmap and sets offsetX/offsetY, which every Triangle copies to map point coordinates
 * (origin at the source's top-left) into padded pixels; it must run before createInitialTriangles.
 * Two outer triangles cover a quad a little larger than the image. insertPoint splits the triangle
 * that holds a new point into three, and legalizeEdge flips shared edges recursively. rebuild
 * clears both lists and reinserts the remaining points, and drawTriangle caches a clipped bitmap
 * per triangle until recycle.
 */
package app.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.talranix.eltara.core.beans.Ponto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class TriangleMesh {
    /**
     * CopyOnWriteArrayList iterators walk a snapshot, so the loops here can add and remove
     * triangles without a ConcurrentModificationException.
     */
    public List<Triangle> triangles = new CopyOnWriteArrayList();
    /**
     * Holds every point passed to insertPoint, including points that fell inside no triangle.
     */
    public List<Ponto> points = new CopyOnWriteArrayList();
    public Bitmap paddedBitmap;
    public Bitmap sourceBitmap;
    /**
     * Shift from point coordinates to paddedBitmap pixels, equal to half the padding added around
     * the source.
     */
    public int offsetX;
    public int offsetY;

    /**
     * initBitmap runs first because createInitialTriangles reads paddedBitmap and the offsets. Its
     * triangle loop does nothing here because the list is still empty.
     */
    public TriangleMesh(Bitmap bitmap) {
        initBitmap(bitmap);

        triangles.addAll(createInitialTriangles(bitmap));
    }

    /**
     * Returns four corners, clockwise on screen from the top-left, each pushed out by 10% of the
     * width: a 200x100 bitmap gives (-20,-20), (220,-20), (220,120) and (-20,120). The vertical
     * margin also comes from the width.
     */
    public static ArrayList<Ponto> createOuterQuad(Bitmap image) {
        ArrayList<Ponto> ponto = new ArrayList<>();
        int ar = image.getWidth() / image.getHeight();
        float offset = image.getWidth() * 0.1f;


        Ponto pLeft = new Ponto(-1 * offset, -1 * offset, true);
        pLeft.id = -1L;
        Ponto pTop = new Ponto(image.getWidth() + offset, -1 * offset, true);
        pTop.id = -2L;
        Ponto pRight = new Ponto(image.getWidth() + offset, image.getHeight() + offset, true);
        pRight.id = -3L;
        Ponto pBottom = new Ponto(-1 * offset, image.getHeight() + offset, true);
        pBottom.id = -4L;

        ponto.add(pLeft);
        ponto.add(pTop);
        ponto.add(pRight);
        ponto.add(pBottom);

        return ponto;
    }

    /**
     * The point is added to points before the search, so it stays there even when no triangle
     * contains it and the mesh is left unchanged.
     */
    public void insertPoint(Ponto ponto) {
        points.add(ponto);
        // Encontre o triângulo que contém o ponto a ser inserido
        boolean found = false;
        Triangle triangle = null;
        for (Triangle t : triangles) {
            // Teste se o ponto está dentro do triângulo
            boolean b1 = t.orientation(ponto, t.vertexA, t.vertexB) < 0;
            boolean b2 = t.orientation(ponto, t.vertexB, t.vertexC) < 0;
            boolean b3 = t.orientation(ponto, t.vertexC, t.vertexA) < 0;
            if (b1 == b2 && b2 == b3) {
                triangle = t;
                found = true;
                break;
            }
        }

        if (found) {
            // Cria 3 novos triângulos a partir do ponto a ser inserido
            Triangle t1 = new Triangle(paddedBitmap, triangle.vertexA, triangle.vertexB, ponto, this.offsetX, this.offsetY);
            Triangle t2 = new Triangle(paddedBitmap, triangle.vertexB, triangle.vertexC, ponto, this.offsetX, this.offsetY);
            Triangle t3 = new Triangle(paddedBitmap, triangle.vertexC, triangle.vertexA, ponto, this.offsetX, this.offsetY);


            // The new triangles are added before the old one is removed. Each keeps one old edge
            // joined to the point, and that edge is then checked against the neighbour across it.
            triangles.add(t1);
            triangles.add(t2);
            triangles.add(t3);
            triangles.remove(triangle);

            // Ajusta as arestas do triângulo
            legalizeEdge(ponto, t1, new Edge(triangle.vertexA, triangle.vertexB));
            legalizeEdge(ponto, t2, new Edge(triangle.vertexB, triangle.vertexC));
            legalizeEdge(ponto, t3, new Edge(triangle.vertexC, triangle.vertexA));
        }
    }

    /**
     * Frees only the cached clip bitmaps. The triangles stay in the list, and drawTriangle cuts a
     * fresh clip the next time it finds clipBitmap null.
     */
    public void recycleTriangles() {
        for (Triangle triangle : triangles) {
            triangle.recycle();
        }
        System.gc();
    }

    /**
     * Sizes the outer quad from the raw bitmap and shades with paddedBitmap at the current
     * offsets; rebuild calls this again with sourceBitmap.
     */
    public ArrayList<Triangle> createInitialTriangles(Bitmap bitmap) {
        // Splits the quad along the diagonal from corner 0 to corner 2, and both halves are
        // flagged outer.
        ArrayList<Triangle> triangles = new ArrayList<>();
        ArrayList<Ponto> outerQuad = createOuterQuad(bitmap);

        Triangle t1 = new Triangle(paddedBitmap, outerQuad.get(0), outerQuad.get(1), outerQuad.get(2), offsetX, offsetY);
        Triangle t2 = new Triangle(paddedBitmap, outerQuad.get(2), outerQuad.get(3), outerQuad.get(0), offsetX, offsetY);

        t1.outer = true;
        t2.outer = true;
        triangles.add(t1);
        triangles.add(t2);

        return triangles;
    }

    /**
     * Takes a snapshot of the points before clearing, because insertPoint adds each point back to
     * points. Reinsertion follows the order of the points that remain.
     */
    public void rebuild(List<Ponto> pontosRemover) {

        points.removeAll(pontosRemover);
        CopyOnWriteArrayList<Ponto> pontos = new CopyOnWriteArrayList<>(points);
        triangles.clear();
        points.clear();
        // Starts again from the two outer triangles, sized from sourceBitmap and shaded with the
        // current paddedBitmap.
        triangles.addAll(createInitialTriangles(sourceBitmap));

        for (Ponto p : pontos) {
            insertPoint(p);
        }
    }

    /**
     * Looks for the other triangle on commuEdge. Triangle does not override equals, so
     * !t.equals(t1) compares identity. An edge with no neighbour, such as a border edge of the
     * outer quad, ends the recursion.
     */
    public final void legalizeEdge(Ponto ponto, Triangle t1, Edge commuEdge) {
        Triangle t2 = null;
        for (Triangle t : triangles) {
            // Se não for o mesmo triângulo e contiver a aresta compartilhada, é o triângulo vizinho
            if (!t.equals(t1) && t.hasEdge(commuEdge.start, commuEdge.end)) {
                t2 = t;
                break;
            }
        }
        if (t2 != null) {
            // Despite its name, this is t2's vertex off the shared edge. It is the point tested
            // against t1's circumcircle and one end of the new diagonal.
            Ponto pontoOpostoT1 = t2.oppositeVertex(commuEdge);
            // Calcula o ângulo entre a aresta compartilhada e a aresta de ligação aos pontos opostos de cada triângulo
            double angle1 = Triangle.angleWithEdge(t1, commuEdge);
            double angle2 = Triangle.angleWithEdge(t2, commuEdge);

            double angleSum = angle1 + angle2;

            Boolean inCircleTest = false;
            if (pontoOpostoT1 != null) {
                inCircleTest = t1.insideCircumcircleTest(pontoOpostoT1);
            }
            if (inCircleTest || angleSum > Math.PI) {
                CopyOnWriteArrayList<Triangle> newTriangles = new CopyOnWriteArrayList<>();

                // Finds which of t1's edges t2 shares. The two new triangles replace that edge
                // with the diagonal joining the two opposite vertices: a shared edge S-E with
                // opposite points P in t1 and Q in t2 gives (Q,S,P) and (Q,E,P).
                Edge arestaComum = null;
                if (t2.hasEdge(t1.vertexA, t1.vertexB)) {
                    arestaComum = new Edge(t1.vertexA, t1.vertexB);
                } else if (t2.hasEdge(t1.vertexB, t1.vertexC)) {
                    arestaComum = new Edge(t1.vertexB, t1.vertexC);
                } else if (t2.hasEdge(t1.vertexC, t1.vertexA)) {
                    arestaComum = new Edge(t1.vertexC, t1.vertexA);
                }

                Ponto opostoEmT2 = t2.oppositeVertex(arestaComum);
                Ponto opostoEmT1 = t1.oppositeVertex(arestaComum);

                try {
                    Triangle newT1 = new Triangle(this.paddedBitmap, opostoEmT2, arestaComum.start, opostoEmT1, this.offsetX, this.offsetY);
                    Triangle newT2 = new Triangle(this.paddedBitmap, opostoEmT2, arestaComum.end, opostoEmT1, this.offsetX, this.offsetY);

                    // The old triangles are removed and their clips freed only after both new
                    // triangles were built, so a constructor that throws leaves the triangle list
                    // as it was.
                    triangles.remove(t2);
                    triangles.remove(t1);
                    t2.recycle();
                    t1.recycle();

                    triangles.add(newT1);
                    triangles.add(newT2);
                    newTriangles.add(newT1);
                    newTriangles.add(newT2);
                }catch(Exception ex){

                    // Logs both triangles, both opposite points and the edge ends to logcat and
                    // Crashlytics, then records the exception.
                    Log.i("INFO", "t1: "+t2);
                    Log.i("INFO", "t2: "+t1);
                    Log.i("INFO", "pontoOpostoT1: "+opostoEmT2);
                    Log.i("INFO", "pontoOpostoT2: "+opostoEmT1);
                    Log.i("INFO", "arestaComum.p1: "+arestaComum.start);
                    Log.i("INFO", "arestaComum.p2: "+arestaComum.end);




                    FirebaseCrashlytics.getInstance().log("t1: "+t2);
                    FirebaseCrashlytics.getInstance().log("t2: "+t1);
                    FirebaseCrashlytics.getInstance().log("pontoOpostoT1: "+opostoEmT2);
                    FirebaseCrashlytics.getInstance().log("pontoOpostoT2: "+opostoEmT1);
                    FirebaseCrashlytics.getInstance().log("arestaComum.p1: "+arestaComum.start);
                    FirebaseCrashlytics.getInstance().log("arestaComum.p2: "+arestaComum.end);
                    FirebaseCrashlytics.getInstance().recordException(ex);

                }

                // edge1 is the new diagonal from ponto. The vertex of each new triangle that lies
                // off edge1 is an end of the old shared edge, so edge2 and edge3 are the two outer
                // edges that do not touch ponto, and each is legalized in turn.
                Edge edge1 = new Edge(ponto, pontoOpostoT1);
                Ponto fixpoint1 = newTriangles.get(0).oppositeVertex(edge1);
                Ponto fixpoint2 = newTriangles.get(1).oppositeVertex(edge1);

                Edge edge2 = new Edge(fixpoint1, pontoOpostoT1);
                Edge edge3 = new Edge(pontoOpostoT1, fixpoint2);


                legalizeEdge(ponto, newTriangles.get(0), edge2);
                legalizeEdge(ponto, newTriangles.get(1), edge3);

            }
        }
    }

    public void initBitmap(Bitmap bitmap) {
        // sourceBitmap keeps the unpadded image, which rebuild uses to size the outer quad again.
        sourceBitmap = bitmap;
        ArrayList<Ponto> outerQuad = createOuterQuad(bitmap);

        Point[] pontos = new Point[outerQuad.size()];
        for (int i = 0; i < outerQuad.size(); i++) {
            Ponto p = outerQuad.get(i);
            pontos[i] = new Point(p.x, p.y);
        }
        MatOfPoint pontosMat = new MatOfPoint(pontos);

        Rect boundingRect = Imgproc.boundingRect(pontosMat);

        // Each offset is half the gap between the bounding box and the bitmap, rounded down, which
        // centres the bitmap inside paddedBitmap.
        this.offsetX = (boundingRect.width - bitmap.getWidth()) / 2;
        this.offsetY = (boundingRect.height - bitmap.getHeight()) / 2;

        this.paddedBitmap = Bitmap.createBitmap(boundingRect.width, boundingRect.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.paddedBitmap);
        canvas.drawBitmap(bitmap, offsetX, offsetY, null);

        Mat backgroundMat = new Mat();
        Utils.bitmapToMat(this.paddedBitmap, backgroundMat);

        Mat backgroundMat2 = new Mat();
        Utils.bitmapToMat(bitmap, backgroundMat2);

        //Preenche a nova imagem com os pixels da imagem original, replicando as bordas na área extra.
        Core.copyMakeBorder(backgroundMat2, backgroundMat, this.offsetY, this.offsetY, this.offsetX, this.offsetX, Core.BORDER_REPLICATE);

        // copyMakeBorder yields the source size plus twice each offset, which can be one pixel
        // short of the bounding box after the halving above. The resize makes the Mat match
        // paddedBitmap, because matToBitmap needs equal sizes.
        Imgproc.resize(backgroundMat, backgroundMat, new Size(boundingRect.width, boundingRect.height));

        Utils.matToBitmap(backgroundMat, this.paddedBitmap);

        int posx, posy;
        // Points each triangle already in the list at the new padded bitmap and offsets, and drops
        // its clip, which was cut from the old image.
        for (TriangleMesh.Triangle triangle : triangles) {

            posx = this.offsetX;
            posy = this.offsetY;

            Bitmap pBitmap = this.paddedBitmap;

            triangle.recycle();
            triangle.paddedBitmap = pBitmap;
            triangle.offsetX = posx;
            triangle.offsetY = posy;
            triangle.shader = new BitmapShader(pBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            triangle.fillPaint.setShader(triangle.shader);

        }


    }


    /**
     * One mesh face: three shared Ponto vertices, a bounding box in point coordinates, and a clip
     * bitmap cut from paddedBitmap on the first draw.
     */
    public static class Triangle {
        public BitmapShader shader;
        public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Path path = new Path();
        public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        public Ponto vertexA;
        public Ponto vertexB;
        public Ponto vertexC;
        public float minX, maxX, minY, maxY;
        public Bitmap clipBitmap;
        public float clipWidth;
        public float clipHeight;

        public boolean outer = false;

        public Bitmap paddedBitmap;
        public int offsetX;
        public int offsetY;


        public Triangle(Bitmap padded, Ponto a, Ponto b, Ponto c, int offsetX, int offsetY) {
            super();
            // maxX and maxY start at 0, so they never drop below 0 even when every vertex is
            // negative, while minX and minY take the true minimum.
            this.minX = Float.MAX_VALUE;
            this.maxX = 0f;
            this.minY = Float.MAX_VALUE;
            this.maxY = 0f;
            this.paddedBitmap = padded;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.shader = new BitmapShader(padded, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setShader(shader);
            this.fillPaint.setStrokeWidth(10);

            // maskPaint paints whatever it draws white at alpha 100, and strokePaint and
            // outlinePaint are used by drawEdge.
            this.maskPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            this.maskPaint.setAlpha(100);

            bitmapPaint.setAntiAlias(true);


            this.vertexA = a;
            this.vertexB = b;
            this.vertexC = c;

            Ponto vertices[] = {a,b,c};

            for (int i=0; i < 3; i++) {
                this.minX = this.minX < vertices[i].x ? this.minX : vertices[i].x;
                this.minY = this.minY < vertices[i].y ? this.minY : vertices[i].y;
                this.maxX = this.maxX > vertices[i].x ? this.maxX : vertices[i].x;
                this.maxY = this.maxY > vertices[i].y ? this.maxY : vertices[i].y;
            }
            //ajustar para área transparente
            this.minX = (this.minX + this.offsetX < 0) ? -this.offsetX : this.minX;
            this.minY = (this.minY + this.offsetY < 0) ? -this.offsetY : this.minY;
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setPathEffect(new DashPathEffect(new float[]{8, 16}, 0));
            this.strokePaint.setStrokeWidth(.8f);
            this.strokePaint.setColor(Color.BLUE);


            outlinePaint.setStrokeWidth(.8f);
            outlinePaint.setStyle(Paint.Style.FILL);
            outlinePaint.setAntiAlias(true);
        }

        public static void drawTriangle(Triangle triangle, Canvas canvas, Bitmap.Config config) {

            Matrix matrix = new Matrix();

            // Source corners are relative to the clip bitmap's origin (minX, minY). Destinations
            // are the animated baseX/baseY shifted into padded pixels, so the matrix maps the rest
            // shape onto the current shape.
            float originalBitmapTriangleIndexes[] = {
                    triangle.vertexA.x - triangle.minX, triangle.vertexA.y - triangle.minY,
                    triangle.vertexB.x - triangle.minX, triangle.vertexB.y - triangle.minY,
                    triangle.vertexC.x - triangle.minX, triangle.vertexC.y - triangle.minY
            };

            float triangleIndexesFinalCanvas[] = {
                    triangle.vertexA.baseX + triangle.offsetX, triangle.vertexA.baseY + triangle.offsetY,
                    triangle.vertexB.baseX + triangle.offsetX, triangle.vertexB.baseY + triangle.offsetY,
                    triangle.vertexC.baseX + triangle.offsetX, triangle.vertexC.baseY + triangle.offsetY
            };


            // Builds the clip once and reuses it until recycle. The path is filled through the
            // padded bitmap's shader onto a transparent full-size bitmap, so pixels outside the
            // triangle stay clear, and then the triangle's box is cut out.
            if(triangle.clipBitmap == null){
                Bitmap tempBitmap = Bitmap.createBitmap(triangle.paddedBitmap.getWidth(), triangle.paddedBitmap.getHeight(), config);
                Path path = new Path();
                path.moveTo(triangle.vertexA.x+triangle.offsetX, triangle.vertexA.y+triangle.offsetY);
                path.lineTo(triangle.vertexB.x+triangle.offsetX, triangle.vertexB.y+triangle.offsetY);
                path.lineTo(triangle.vertexC.x+triangle.offsetX, triangle.vertexC.y+triangle.offsetY);
                path.close();
                Canvas c = new Canvas(tempBitmap);
                c.drawPath(path, triangle.fillPaint);

                float w = triangle.maxX - triangle.minX;
                triangle.clipWidth = w;
                triangle.clipHeight = triangle.maxY - triangle.minY;
                triangle.clipWidth = (triangle.clipWidth < 1f ? 1 : triangle.clipWidth);
                triangle.clipHeight = (triangle.clipHeight < 1f ? 1 : triangle.clipHeight);

                // Width and height are at least 1 and are trimmed so the box ends inside
                // tempBitmap. With width 241, offsetX 20, minX 220 and maxX 230, 10+220+20 exceeds
                // 241, so clipWidth becomes 241-240 = 1. If trimming leaves less than 1, the box
                // moves to the last column or row.
                triangle.clipHeight = (Math.round(triangle.clipHeight) + Math.round(triangle.minY) + triangle.offsetY > tempBitmap.getHeight() ? tempBitmap.getHeight() - (Math.round(triangle.minY) + triangle.offsetY) : triangle.clipHeight);
                triangle.clipWidth = (Math.round(triangle.clipWidth) + Math.round(triangle.minX) + triangle.offsetX > tempBitmap.getWidth() ? tempBitmap.getWidth() - (Math.round(triangle.minX) + triangle.offsetX) : triangle.clipWidth);

                if (triangle.clipWidth < 1f) {
                    triangle.minX = tempBitmap.getWidth()-1-triangle.offsetX;
                    triangle.clipWidth = 1f;
                }
                if (triangle.clipHeight < 1f) {
                    triangle.minY = tempBitmap.getHeight()-1-triangle.offsetY;
                    triangle.clipHeight = 1f;
                }

                triangle.clipBitmap = Bitmap.createBitmap(tempBitmap, (int)triangle.minX + triangle.offsetX, (int)triangle.minY+triangle.offsetY, (int)triangle.clipWidth, (int)triangle.clipHeight);
            }

            Bitmap newClipBit = triangle.clipBitmap;


            //Preparar operação - 3 pontos de origem e 3 de destino; cria uma matrix com a transformação necessária dos triangulos
            matrix.setPolyToPoly(originalBitmapTriangleIndexes, 0, triangleIndexesFinalCanvas, 0,3);

            // Scales the clip up by 3 px in each dimension about its centre before the affine map,
            // so neighbouring triangles overlap at their seams. A clip 100 px wide is scaled by
            // 1.03.
            matrix.preScale((newClipBit.getWidth() + 3f) / newClipBit.getWidth(), (newClipBit.getHeight() + 3f) / newClipBit.getHeight(), newClipBit.getWidth() / 2f, newClipBit.getHeight() / 2f);

            canvas.drawBitmap(newClipBit, matrix, triangle.bitmapPaint);

        }


        /**
         * Returns atan of the summed absolute slopes from the opposite vertex to both edge ends,
         * or 0 when no vertex lies off the edge. Opposite (0,0) with ends (1,1) and (2,1) gives
         * slopes 1 and 0.5, so atan(1.5) ≈ 0.98. A vertical segment divides by 0 and gives
         * infinity, so atan yields π/2.
         */
        public static double angleWithEdge(Triangle t, Edge edge) {
            Ponto pontoOposto = t.oppositeVertex(edge);
            float angleSum = 0f;
            if (pontoOposto != null) {
                float a1 = Math.abs((edge.start.y - pontoOposto.y) / (edge.start.x - pontoOposto.x));
                float a2 = Math.abs((edge.end.y - pontoOposto.y) / (edge.end.x - pontoOposto.x));
                angleSum = a1 + a2;
            }
            return Math.atan(angleSum);
        }


        /**
         * Can be called repeatedly, and nulling the clip makes the next draw rebuild it.
         */
        public void recycle() {
            if (this.clipBitmap != null && !this.clipBitmap.isRecycled())
                this.clipBitmap.recycle();
            this.clipBitmap = null;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return (Triangle) super.clone();
        }

        /**
         * The order of the two ends does not matter, and matching uses Ponto.equals.
         */
        public final boolean hasEdge(Ponto edgeStart, Ponto edgeEnd) {
            return hasVertex(edgeStart) && hasVertex(edgeEnd);
        }

        public final boolean hasVertex(Ponto p) {
            return p.equals(vertexA) || p.equals(vertexB) || p.equals(vertexC);
        }

        /**
         * The centre is where the perpendicular bisectors of AB and BC meet, and an edge whose
         * bisector slope is infinite is replaced by CA. Because of <=, a point on the circle
         * counts as inside.
         */
        boolean insideCircumcircleTest(Ponto p) {
            // Calcula o centro do círculo circunscrito ao triângulo pelas mediatrizes de duas arestas
            Ponto midAB = vertexA.midpoint(vertexB);
            Ponto midBC = vertexB.midpoint(vertexC);
            float slopeAB = -1f / vertexA.slopeTo(vertexB);
            if (Float.isInfinite(slopeAB)) {
                midAB = vertexC.midpoint(vertexA);
                slopeAB = -1f / vertexC.slopeTo(vertexA);
            }
            float slopeBC = -1f / vertexB.slopeTo(vertexC);
            if (Float.isInfinite(slopeBC)) {
                midBC = vertexC.midpoint(vertexA);
                slopeBC = -1f / vertexC.slopeTo(vertexA);
            }
            float interceptAB = midAB.y - midAB.x * slopeAB;
            float centerX = (interceptAB - (midBC.y - midBC.x * slopeBC)) / (slopeBC - slopeAB);
            Ponto center = new Ponto(centerX, slopeAB * centerX + interceptAB, true);


            // Verifica se o ponto está dentro do círculo circunscrito ao triângulo
            double radius = vertexA.distanceTo(center);
            boolean insideCircle = center.distanceTo(p) <= radius;

            return insideCircle;
        }

        /**
         * Draws a solid outline when both ends are endPending, and otherwise a dashed blue line
         * only when maisAlta is true.
         */
        public final void drawEdge(Canvas canvas, Ponto a, Ponto b, boolean maisAlta) {
            if (a.endPending && b.endPending) {
                canvas.drawLine(a.x, a.y, b.x, b.y, outlinePaint);
            } else if (maisAlta) {
                canvas.drawLine(a.x, a.y, b.x, b.y, strokePaint);
            }

        }

        /**
         * Returns the first vertex that matches neither edge end, or null when all three do.
         */
        public final Ponto oppositeVertex(Edge commuEdge) {
            if (!(this.vertexA.equals(commuEdge.start)) && !(this.vertexA.equals(commuEdge.end))) {
                return this.vertexA;
            } else if (!(this.vertexB.equals(commuEdge.start)) && !(this.vertexB.equals(commuEdge.end))) {
                return this.vertexB;
            } else if (!(this.vertexC.equals(commuEdge.start)) && !(this.vertexC.equals(commuEdge.end))) {
                return this.vertexC;
            }
            return null;
        }

        /**
         * True only when all three vertices are endPending. A triangle with any other vertex is
         * not outer here, even when its outer field is set.
         */
        public final boolean isOuter() {
            return (vertexA.endPending && vertexB.endPending && vertexC.endPending);
        }

        /**
         * Twice the signed area of p1, p2 and p3. Its sign tells which side of the line through p3
         * and p2 p1 lies on, and 0 means the points are collinear.
         */
        public final float orientation(Ponto p1, Ponto p2, Ponto p3) {
            return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
        }

        @Override
        public String toString() {
            return this.vertexA + " " + this.vertexB + " " + this.vertexC;
        }


    }

    /**
     * An undirected segment between two points, used to name shared edges.
     */
    public static class Edge {
        public Ponto start;
        public Ponto end;

        public Edge(Ponto start, Ponto end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Two edges are equal when each end of the other matches either end of this one, so (a,b)
         * equals (b,a).
         */
        @Override
        public boolean equals(Object o) {
            Edge commuEdge = (Edge) o;
            return (commuEdge.start.equals(start) || commuEdge.start.equals(end))
                    && (commuEdge.end.equals(start) || commuEdge.end.equals(end));
        }
    }
}
