/*
 * Decides whether model objects may be moved, from their lock state, the editability of their
 * container and tag settings, and builds a paste transfer only when every object qualifies. The
 * strictness of the tag check is a static setting shared by all callers.
 */
package almeRel;

import vellavex.mdf.modification.ModifiableUtils;

import com.elredor.generalStore.model.transfer.GModelTransfer;

import java.util.ArrayList;
import java.util.Collection;

import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFTag;

public class MoveSupport {

	public static final String MOVEABLE = "moveable";
	private static boolean strictMoveRule = true;

	public static boolean allMoveable(Collection<? extends RefObject> mdfo) {
		for (RefObject refObject : mdfo) {
			if (!isMoveable(refObject)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null if any object fails isMoveable(); an empty collection passes and yields a
	 * transfer with no sources.
	 */
	public static GModelTransfer createTransfer(Collection<? extends RefObject> mdfo) {
		if (allMoveable(mdfo)) {
			return new ModelPasteTransfer(new ArrayList<RefObject>(mdfo));
		}
		return null;
	}

	/**
	 * Checks if an object can be moved: it must be editable and either be inside a composite with CHILDREN_ALWAYS_MOVEABLE or pass the MOVEABLE tag checks.
	 */
	public static boolean isMoveable(RefObject o) {
		// Since && binds tighter than ||, the last clause means locked by some user and not by the
		// current one.
		if (o.refIsRemoved() || !ModifiableUtils.isAccessGranted(o) || o.refIsSharedLockedByOtherUser()
				|| o.refIsLockedByAnyUser() && !o.refIsLockedByCurrentUser()) {
			return false;
		}
		final RefObject immediateComp = o.refImmediateComposite();
		if (!ModifiableUtils.isEditableVersionIfLocked(immediateComp)) {
			return false;
		}

		final MofClass immediateCompClass = (MofClass)immediateComp.refMetaObject();
		for (final Tag tag : immediateCompClass.getTag()) {
			if (MDFTag.CHILDREN_ALWAYS_MOVEABLE.getTagName().equals(tag.getTagId())) {
				return true;
			}
		}
		boolean result;
		// Strict mode uses isTagTrue and the other mode isTagEnabled on the MOVEABLE tag; in both,
		// isChildAlwaysMoveable is the fallback.
		if (strictMoveRule) {
			result = TagUtil.isTagTrue(o, MOVEABLE);

		} else {
			result = TagUtil.isTagEnabled(o, MOVEABLE);
		}
		if (!result) {
			result = TagUtil.isChildAlwaysMoveable(o);
		}
		return result;
	}

	public static boolean getStrictMoveRule() {
		return strictMoveRule;
	}

	public static void setStrictMoveRule(final boolean isStrictRule) {
		strictMoveRule = isStrictRule;
	}
}
