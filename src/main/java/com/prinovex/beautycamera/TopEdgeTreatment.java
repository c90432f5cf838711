package com.prinovex.beautycamera;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

/**
 * Top edge with a circular cradle cut around a FAB. The FAB's horizontal slot is chosen by its
 * menu index.
 */
public class TopEdgeTreatment extends EdgeTreatment{
    // Log tag.
    private static final String TAG = TopEdgeTreatment.class.getSimpleName();

    // The size of the navigation menu.
    private int menuSize;

    // The index of the FAB in the menu.
    private int fabMenuIndex;

    // The margin around the FAB.
    private Float fabMargin;

    // The rounded corner radius.
    private Float roundedCornerRadius;

    // The vertical offset for the FAB cradle.
    private Float cradleVerticalOffset;

    private Float fabDiameter = 0F;
    private Float horizontalOffset;

    // Creates a new top edge treatment.
    public TopEdgeTreatment(
            int menuSize, int fabMenuIndex, Float fabMargin,
            Float roundedCornerRadius, Float cradleVerticalOffset) {
        this.menuSize = menuSize;
        this.fabMenuIndex = fabMenuIndex;
        this.fabMargin = fabMargin;
        this.roundedCornerRadius = roundedCornerRadius;
        this.cradleVerticalOffset = cradleVerticalOffset;
        // Negative offsets are rejected. Zero is accepted.
        if (cradleVerticalOffset < 0) {
            throw new IllegalArgumentException(
                    "cradleVerticalOffset must be positive.");
        }
        this.horizontalOffset = 0F;
    }


    @Override
    public void getEdgePath(
            float length, float center, float interpolation,
            ShapePath shapePath) {
        // Until setFabDiameter gives a non-zero size, the edge is a straight line.
        if (fabDiameter == 0) {
            shapePath.lineTo(length, 0);
            return;
        }

        // FAB radius plus margin. For example, a 56 diameter with an 8 margin gives 36.
        Float cradleRadius = (fabDiameter + (2 * fabMargin)) / 2;

        // Convert the percentage to match the interpolation.
        Float roundedCornerRadius = this.roundedCornerRadius * interpolation;


        // Centre of slot fabMenuIndex among menuSize equal slots. For example, length 1000, 5
        // slots, index 2 gives 400 + 100 = 500.
        Float fabCenterPosition = length / menuSize * fabMenuIndex +
                (length / menuSize /2);

        // At interpolation 0 this equals cradleRadius, which means no cradle. At interpolation 1
        // it equals cradleVerticalOffset.
        Float verticalOffset =
                cradleRadius +
                        (interpolation * (cradleVerticalOffset - cradleRadius));

        // When the offset reaches the cradle radius, the circle no longer dips below the edge.
        if (verticalOffset / cradleRadius >= 1) {
            // No cradle, FAB is hidden.
            shapePath.lineTo(length, 0);
            return;
        }

        // Horizontal distance from the FAB centre to each corner-circle centre, from Pythagoras on
        // the two tangent circles.
        Float distanceBetweenCircles =
                (float)Math.sqrt(
                        Math.pow((cradleRadius + roundedCornerRadius), 2) -
                                Math.pow((verticalOffset + roundedCornerRadius), 2));


        Float cradleLeftRadiusPosition =
                fabCenterPosition - distanceBetweenCircles;

        // Point where the FAB circle touches the bottom rounded corners.
        Float cradleRightRadiusPosition =
                fabCenterPosition + distanceBetweenCircles;

        // Arc angles are in degrees, and 270 points straight up.
        Float roundedCornerAngle = (float)Math.toDegrees(
                Math.atan(distanceBetweenCircles /
                        (verticalOffset + roundedCornerRadius)));

        Float sweptCornerAngle = (90 - roundedCornerAngle);
        shapePath.lineTo(cradleLeftRadiusPosition - roundedCornerRadius, 0);

        // First arc goes from the leftmost X position to the topmost X position of the FAB.
        shapePath.addArc(
                cradleLeftRadiusPosition - roundedCornerRadius, 0,
                cradleLeftRadiusPosition + roundedCornerRadius,
                2 * roundedCornerRadius, 270F,
                roundedCornerAngle);

        // Sweeps the cradle arc between the two corner arcs, centred on the FAB.
        shapePath.addArc(
                fabCenterPosition - cradleRadius, -cradleRadius - verticalOffset,
                fabCenterPosition + cradleRadius, cradleRadius - verticalOffset,
                180F - sweptCornerAngle,
                (sweptCornerAngle * 2) - 180);

        shapePath.addArc(
                cradleRightRadiusPosition - roundedCornerRadius, 0,
                cradleRightRadiusPosition + roundedCornerRadius,
                2 * roundedCornerRadius,
                270F - roundedCornerAngle, roundedCornerAngle);

        shapePath.lineTo(length, 0);
    }

    public float getFabDiameter() {
        return fabDiameter;
    }

    /**
     * A value of 0 turns the cradle off.
     */
    public void setFabDiameter(Float diameter) {
        fabDiameter = diameter;
    }
}
