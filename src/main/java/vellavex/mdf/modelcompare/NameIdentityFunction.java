package vellavex.mdf.modelcompare;

import vellavex.mdf.modelcompare.helper.ICompareEnvironment;
import vellavex.mdf.modelcompare.helper.ModelCompareUtil;
import vellavex.mdf.modelcompare.module.IIdentityFunctionBlock;
import vellavex.mdf.modelcompare.module.nameidentity.AbstractNameIdentityFunctionBlock;
import vellavex.mdf.modelcompare.module.nameidentity.AliasNameBlock;
import vellavex.mdf.modelcompare.module.nameidentity.NameBlock;

import java.util.ArrayList;
import java.util.List;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Finds the match of an element by its name. The candidates are narrowed step by step: to those
 * of the same meta class (unless the meta class is ignored), to those in the same composite role,
 * to those with the same name, to those with the same context name (unless the context is
 * ignored) and finally to the one at the same position in the composite role. As soon as a single
 * candidate is left that also finds the element back, it is the match.
 */
public class NameIdentityFunction extends AbstractIdentityFunction {

	public NameIdentityFunction(ICompareEnvironment ce) {
		super(ce);
	}

	/**
	 * Order matters: each block narrows the candidates left by the one before it, so the position
	 * check comes last as the tie-breaker.
	 */
	@Override
	protected List<IIdentityFunctionBlock> getMembers(ICompareEnvironment ce, IIdentityFunctionModelInfo modelInfo) {
		List<IIdentityFunctionBlock> result = new ArrayList<IIdentityFunctionBlock>();

		// Left out when meta classes are ignored, so elements of different meta classes can still
		// match by name.
		if (!ce.isIgnoreMetaClass()) {
			result.add(new MetaClassBlock(ce));
		}
		// Always added: candidates must sit in the same composite role as the element.
		result.add(new CompositeRoleBlock(ce));
		result.add(new NameBlock(ce));
		// Context names are compared only when the context is not ignored.
		if (!ce.isIgnoreContext()) {
			result.add(new AliasNameBlock(ce));
		}
		// Decides between candidates that still share meta class, role, name and context.
		result.add(new OrderBlock(ce));

		return result;
	}

	/**
	 * Keeps the candidates of the same meta class.
	 */
	private static class MetaClassBlock extends AbstractNameIdentityFunctionBlock {

		MetaClassBlock(ICompareEnvironment ce) {
			super(ce);
		}

		@Override
		protected boolean isIdentical(MDFObject model1Object, MDFObject model2Object) {
			return ModelCompareUtil.isEqualMetaClass(model1Object, model2Object);
		}

		@Override
		protected boolean isJustFiltering() {
			// Marks this block as filtering only; OrderBlock does not override this.
			return true;
		}
	}

	/**
	 * Keeps the candidates held by their parent in the same composite role.
	 */
	private static class CompositeRoleBlock extends AbstractNameIdentityFunctionBlock {

		CompositeRoleBlock(ICompareEnvironment ce) {
			super(ce);
		}

		@Override
		protected boolean isIdentical(MDFObject model1Object, MDFObject model2Object) {
			return ModelCompareUtil.isEqualCompositeRole(model1Object, model2Object);
		}

		@Override
		protected boolean isJustFiltering() {
			// Marks this block as filtering only, like MetaClassBlock.
			return true;
		}
	}

	/**
	 * Keeps the candidates at the same position of the same composite role.
	 */
	private static class OrderBlock extends AbstractNameIdentityFunctionBlock {

		OrderBlock(ICompareEnvironment ce) {
			super(ce);
		}

		/**
		 * Does not override isJustFiltering, unlike the two filter blocks above.
		 */
		@Override
		protected boolean isIdentical(MDFObject model1Object, MDFObject model2Object) {
			return ModelCompareUtil.isEqualOrderInSameCompositeRole(model1Object, model2Object);
		}
	}
}
