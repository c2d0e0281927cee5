/*
 * Stores a 3x4 row-major affine matrix, with translation in the last column, for posing bones and
 * cubes. The matrix returned by multiply applies its argument first and then this one.
 */
package com.calsaro.client.model;

final class Affine {
    private final double[] m;
    private Affine(double[] m) { this.m = m; }
    static Affine identity() { return new Affine(new double[]{1,0,0,0,0,1,0,0,0,0,1,0}); }
    static Affine transform(Vec3 pivot, Vec3 rotation, Vec3 position, Vec3 scale) {
        double x=Math.toRadians(-rotation.x()), y=Math.toRadians(rotation.y()), z=Math.toRadians(-rotation.z());
        double sx=Math.sin(x), cx=Math.cos(x), sy=Math.sin(y), cy=Math.cos(y), sz=Math.sin(z), cz=Math.cos(z);
        // Rows equal Rz·Ry·Rx with the x and z angles negated, and each column is scaled by its
        // own axis.
        double[] m = new double[]{
            cz*cy*scale.x(), (cz*sy*sx-sz*cx)*scale.y(), (cz*sy*cx+sz*sx)*scale.z(), 0,
            sz*cy*scale.x(), (sz*sy*sx+cz*cx)*scale.y(), (sz*sy*cx-cz*sx)*scale.z(), 0,
            -sy*scale.x(), cy*sx*scale.y(), cy*cx*scale.z(), 0};
        // point runs before the translation is set, so p is the rotated and scaled pivot. For
        // example, scale 2 and pivot (1,0,0) give translation (-1,0,0), which keeps the pivot
        // fixed.
        Affine a=new Affine(m); Vec3 p=a.point(pivot); Vec3 translation=pivot.subtract(p).add(position);
        m[3]=translation.x(); m[7]=translation.y(); m[11]=translation.z(); return a;
    }
    Affine multiply(Affine b) { double[] r=new double[12];
        for(int row=0; row<3; row++){ for(int c=0; c<3; c++) for(int k=0; k<3; k++) r[row*4+c]+=m[row*4+k]*b.m[k*4+c]; r[row*4+3]=m[row*4+3]; for(int k=0;k<3;k++)r[row*4+3]+=m[row*4+k]*b.m[k*4+3]; }
        return new Affine(r);
    }
    Vec3 point(Vec3 p) { return new Vec3(m[0]*p.x()+m[1]*p.y()+m[2]*p.z()+m[3], m[4]*p.x()+m[5]*p.y()+m[6]*p.z()+m[7], m[8]*p.x()+m[9]*p.y()+m[10]*p.z()+m[11]); }
}
