/*
 * Holds fixed waypoint data for KingWalker: eight paths of x, y, z points, every point at height
 * 0.18, and a sixteen-entry order of path indices walked in turn. Everything is built once in the
 * package-private constructor and handed out by the getters. The arrays themselves are returned,
 * so every caller sees the same data.
 */
package tordania.effects2;

public final class PathData
{
    PathData()
    {
        // Stored as paths[0]; the only ten-point path.
        float[][] outside = {
                {3.75f, 0.18f, -0.3f},
                {10.75f, 0.18f, -0.5f},
                {11.5f, 0.18f, -1.25f},
                {12.5f, 0.18f, -1.25f},
                {13.25f, 0.18f, -0.5f},
                {13.25f, 0.18f, 0.5f},
                {12.5f, 0.18f, 1.25f},
                {11.5f, 0.18f, 1.25f},
                {10.75f, 0.18f, 0.5f},
                {3.75f, 0.18f, 0.3f}};
        float[][] upperleft = {
                {0.3f, 0.18f, 3.75f},                
                {1.0f, 0.18f, 15.0f},
                {0.5f, 0.18f, 16.5f},
                {-0.5f, 0.18f, 16.5f},
                {-1.0f, 0.18f, 15.0f},
                {-0.3f, 0.18f, 3.75f}
        };
        float[][] upperright = {                
                {-3.75f, 0.18f, 0.3f},
                {-15.0f, 0.18f, 1.0f},
                {-16.5f, 0.18f, 0.5f},
                {-16.5f, 0.18f, -0.5f},
                {-15.0f, 0.18f, -1.0f},
                {-3.75f, 0.18f, -0.3f}
        };
        float[][] lowerright = {                
                {-0.3f, 0.18f, -3.75f},
                {-1.0f, 0.18f, -9.0f},
                {-0.5f, 0.18f, -10.0f},
                {0.5f, 0.18f, -10.0f},
                {1.0f, 0.18f, -9.0f},
                {0.3f, 0.18f, -3.75f}
        };
        // Stored as paths[4]; only points 1 to 3 become targets, because KingWalker skips point 0
        // of every path after the first.
        float[][] lowerleft = {               
                {3.75f, 0.18f, 0.3f},
                {3.1f, 0.18f, 2.5f},
                {2.5f, 0.18f, 3.1f},
                {0.3f, 0.18f, 3.75f},
                
        };
        // Short paths
        float[][] outsidetopleft = {                
                {-0.3f, 0.18f, 3.75f},
                {-2.5f, 0.18f, 3.1f},
                {-3.1f, 0.18f, 2.5f},
                {-3.75f, 0.18f, 0.3f},
        };
        float[][] outsidetopright = {                
                {-3.75f, 0.18f, -0.3f},
                {-3.1f, 0.18f, -2.5f},
                {-2.5f, 0.18f, -3.1f},
                {-0.3f, 0.18f, -3.75f},
        }; 
        float[][] outsidebottomleft = {                
                {0.3f, 0.18f, -3.75f},
                {2.5f, 0.18f, -3.1f},
                {3.1f, 0.18f, -2.5f},
                {3.75f, 0.18f, -0.3f},
        };
        
        // Indices 0 to 4 hold the longer paths and 5 to 7 the four-point short ones.
        paths = new float[8][][];
        paths[0] = outside;
        paths[1] = upperleft;
        paths[2] = upperright;
        paths[3] = lowerright;
        paths[4] = lowerleft;
        paths[5] = outsidetopleft;
        paths[6] = outsidetopright;
        paths[7] = outsidebottomleft;

        // order[0] stays 0 from default array initialisation, so the walk starts on the outside
        // path; the full cycle is 0, 4, 5, 6, 3, 7, 4, 5, 2, 6, 7, 4, 1, 5, 6, 7, and then it
        // repeats.
        order = new int[16];
        order[1] = 4;
        order[2] = 5;
        order[3] = 6;
        order[4] = 3;
        order[5] = 7;
        order[6] = 4;
        order[7] = 5;
        order[8] = 2;
        order[9] = 6;
        order[10] = 7;
        order[11] = 4;
        order[12] = 1;
        order[13] = 5;
        order[14] = 6;
        order[15] = 7;
    }
    
    public float[][][] getPaths()
    {
        return paths;
    }

    public int[] getOrder()
    {
        return order;
    }


    private float[][][] paths;
    private int[] order;
}
