/*
 * Packs display state into a VendorAtom for a stats report. The sixteen arguments after the atom
 * name fill values[0] to values[15] in parameter order. Only atom id 100236 also gets per-value
 * annotation sets; any other id leaves valuesAnnotations unset.
 */
package com.android.pixeldisplayservice;

import android.frameworks.stats.Annotation;
import android.frameworks.stats.AnnotationSet;
import android.frameworks.stats.AnnotationValue;
import android.frameworks.stats.VendorAtom;
import android.frameworks.stats.VendorAtomValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract with only a static factory, so it is never instantiated.
 */
public abstract class VendorAtomsLog {
    /**
     * Parameter order fixes the value index reported for each field, so reordering parameters or
     * assignments changes the atom's layout.
     */
    public static VendorAtom createVendorAtom(
            int atomTagId,
            String atomName,
            int hbmLuxCandidate,
            int hbmTrigLevel,
            float currentAl,
            float currentZa,
            float elevation,
            float minLuminance,
            int modeId,
            int sourceCircleId,
            float layerArea,
            boolean lbeStrengthDecay,
            int lbeLux,
            boolean fadingPxlHangEnabled,
            boolean fadingPxlHangApplied,
            boolean colorSamplingEnabled,
            int colorSource,
            int colorRGBA) {

        VendorAtom atom = new VendorAtom();
        atom.reverseDomainName = atomName;
        atom.atomId = atomTagId;

        // The array length must equal the number of assignments below, 16.
        atom.values = new VendorAtomValue[16];
        atom.values[0] = VendorAtomValue.intValue(hbmLuxCandidate);
        atom.values[1] = VendorAtomValue.intValue(hbmTrigLevel);
        atom.values[2] = VendorAtomValue.floatValue(currentAl);
        atom.values[3] = VendorAtomValue.floatValue(currentZa);
        atom.values[4] = VendorAtomValue.floatValue(elevation);
        atom.values[5] = VendorAtomValue.floatValue(minLuminance);
        atom.values[6] = VendorAtomValue.intValue(modeId);
        atom.values[7] = VendorAtomValue.intValue(sourceCircleId);
        atom.values[8] = VendorAtomValue.floatValue(layerArea);
        atom.values[9] = VendorAtomValue.boolValue(lbeStrengthDecay);
        atom.values[10] = VendorAtomValue.intValue(lbeLux);
        atom.values[11] = VendorAtomValue.boolValue(fadingPxlHangEnabled);
        atom.values[12] = VendorAtomValue.boolValue(fadingPxlHangApplied);
        atom.values[13] = VendorAtomValue.boolValue(colorSamplingEnabled);
        atom.values[14] = VendorAtomValue.intValue(colorSource);
        atom.values[15] = VendorAtomValue.intValue(colorRGBA);

        // Remains null for other atom ids, which skips the final copy into the atom.
        List<AnnotationSet> valuesAnnotations = null;
        if (100236 == atomTagId) {
            valuesAnnotations = new ArrayList<AnnotationSet>();
        }

        // Each of the following blocks appends one AnnotationSet keyed by valueIndex. For id
        // 100236, sets are added for indexes 0, 1, 6, 10 and 13 in that order.
        if (100236 == atomTagId) {
            final Annotation[] masks = new Annotation[1];
            Annotation mask = new Annotation();
            mask.annotationId = 3;
            mask.value = AnnotationValue.boolValue(true);
            masks[0] = mask;
            AnnotationSet as = new AnnotationSet();
            as.valueIndex = 0;
            as.annotations = masks;
            valuesAnnotations.add(as);
        }

        if (100236 == atomTagId) {
            final Annotation[] masks = new Annotation[1];
            Annotation mask = new Annotation();
            mask.annotationId = 3;
            mask.value = AnnotationValue.boolValue(true);
            masks[0] = mask;
            AnnotationSet as = new AnnotationSet();
            as.valueIndex = 1;
            as.annotations = masks;
            valuesAnnotations.add(as);
        }

        // Index 6 (modeId) is the only value given two annotations: id 4 set to true and id 8 set
        // to false.
        if (100236 == atomTagId) {
            final Annotation[] masks = new Annotation[2];
            Annotation mask1 = new Annotation();
            mask1.annotationId = 4;
            mask1.value = AnnotationValue.boolValue(true);
            masks[0] = mask1;
            Annotation mask2 = new Annotation();
            mask2.annotationId = 8;
            mask2.value = AnnotationValue.boolValue(false);
            masks[1] = mask2;
            AnnotationSet as = new AnnotationSet();
            as.valueIndex = 6;
            as.annotations = masks;
            valuesAnnotations.add(as);
        }

        if (100236 == atomTagId) {
            final Annotation[] masks = new Annotation[1];
            Annotation mask = new Annotation();
            mask.annotationId = 3;
            mask.value = AnnotationValue.boolValue(true);
            masks[0] = mask;
            AnnotationSet as = new AnnotationSet();
            as.valueIndex = 10;
            as.annotations = masks;
            valuesAnnotations.add(as);
        }

        if (100236 == atomTagId) {
            final Annotation[] masks = new Annotation[1];
            Annotation mask = new Annotation();
            mask.annotationId = 3;
            mask.value = AnnotationValue.boolValue(true);
            masks[0] = mask;
            AnnotationSet as = new AnnotationSet();
            as.valueIndex = 13;
            as.annotations = masks;
            valuesAnnotations.add(as);
        }

        // The list is copied into a presized array through toArray, so the annotation order
        // matches the order the blocks above appended them.
        if (valuesAnnotations != null && valuesAnnotations.size() > 0) {
            atom.valuesAnnotations = new AnnotationSet[valuesAnnotations.size()];
            atom.valuesAnnotations = valuesAnnotations.toArray(atom.valuesAnnotations);
        }

        return atom;
    }
}
