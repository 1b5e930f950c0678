package app.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.talranix.eltara.core.beans.Ponto;

public class MeshRenderer {
    public static MeshRenderer instance;

    public static MeshRenderer getInstance() {
        if (instance == null) instance = new MeshRenderer();
        return instance;
    }

    /**
     * For each non-fixed point, baseX/baseY is placed along the way from its start to its
     * target. toY/toX is the fraction of the way: with zoom 1000, originalW 10 and angle 5 the
     * fraction is 5/10, the halfway point. toX is 0 whenever originalW * zoom is at most 0, and
     * the integer division then throws.
     */
    public Bitmap render(TriangleMesh mesh, int originalW, float zoom, float angle) {

        int toX = (int) Math.ceil(originalW * zoom / 1000f);
        int toY = (int) Math.ceil(angle * zoom / 1000f);

        // Calcula a posição atual de cada ponto não fixo para o quadro
        for (Ponto p : mesh.points) {
            if (p.endPending) continue;

            // Division by 1 changes nothing, so x = 2*p.x - endX: the path starts at the mirror
            // of the target through the rest position.
            float offsetX = ((p.endX - p.x) / 1) ;
            float offsetY = ((p.endY - p.y) / 1) ;

            float x = p.x - offsetX;
            float y = p.y - offsetY;

            p.baseX = (p.endX - x) / toX * toY + x;
            p.baseY = (p.endY - y) / toX * toY + y;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(mesh.paddedBitmap.getWidth(), mesh.paddedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        // With no points, returns the source-sized crop of the padded bitmap without drawing any
        // triangles.
        if (mesh.points.size() == 0)
            return Bitmap.createBitmap(mesh.paddedBitmap,  mesh.offsetX, mesh.offsetY, mesh.sourceBitmap.getWidth(), mesh.sourceBitmap.getHeight());

        for (TriangleMesh.Triangle triangle : mesh.triangles) {
            // Triangles made only of quad corners are skipped, because they have no moving vertex
            // to warp.
            if (!triangle.isOuter()) {

                TriangleMesh.Triangle.drawTriangle(triangle, canvas, Bitmap.Config.ARGB_8888);

            }
        }

        // Crops the padded result back to source size at the offset where initBitmap placed the
        // image.
        Bitmap cutBitmap = Bitmap.createBitmap(resultBitmap, mesh.offsetX,mesh.offsetY, mesh.sourceBitmap.getWidth(), mesh.sourceBitmap.getHeight());


        return cutBitmap;
    }
}
