/*
 * Declares the type-system operations an implementer must supply over the kotlin.reflect internal
 * type-model markers and this package's own markers. These cover comparing types and constructors,
 * capturing, and building intersection, simple, nullable and not-null types. They also cover
 * reading arguments, parameters, bounds and variance, plus many yes/no checks. Because it extends
 * TypeEqualityChecker, every implementer also provides equalTypes. No state and no call order are
 * declared; each method gets everything it uses through its arguments.
 */
package typesystem

import kotlin.reflect.jvm.internal.impl.types.A_2
import kotlin.reflect.jvm.internal.impl.types.P_2
import kotlin.reflect.jvm.internal.impl.types.U_2
import kotlin.reflect.jvm.internal.impl.types.W_2
import kotlin.reflect.jvm.internal.impl.types.checker.NewCapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.d0_2
import kotlin.reflect.jvm.internal.impl.types.model.CaptureStatus
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance
import kotlin.reflect.jvm.internal.impl.types.r_2
import kotlin.reflect.jvm.internal.impl.types.z_2

interface TypeSystemContext : TypeEqualityChecker {
    fun areEqualTypeConstructors(first: TypeConstructorMarker, second: TypeConstructorMarker): Boolean
    /**
     * Both capture methods take a CaptureSource and may return null, so callers must handle a null
     * result.
     */
    fun captureFromArguments(type: CaptureSource): A_2?
    fun captureFromType(type: CaptureSource): A_2?
    fun createIntersection(nodes: ArrayList<*>): d0_2
    /**
     * The Boolean is passed along with the type. The declared return is non-null, so Kotlin
     * implementers cannot return null here.
     */
    fun createSimpleType(
        type: TypeMarker,
        isMarkedNullable: Boolean
    ): A_2

    fun expandTypeAlias(type: FlexibleTypeMarker): A_2

    fun asCapturedType(type: TypeMarker): CapturedTypeMarker

    fun recordTypeConstraint(type: TypeMarker, constructor: TypeConstructorMarker)

    fun asRigidType(typeMarker: TypeNode): W_2

    fun asTypeArgument(type: TypeNode): r_2

    fun unwrapDefinitelyNotNull(type: TypeMarker): TypeMarker

    /**
     * getArgument indexes the arguments of a TypeNode by n, while getArgumentAt indexes a
     * TypeArgumentListMarker. Neither signature limits the range of n.
     */
    fun getArgument(type: TypeNode, n: Int): TypeArgumentMarker

    fun getArgumentAt(list: TypeArgumentListMarker, n: Int): TypeArgumentMarker

    fun getArguments(type: TypeNode): List<TypeArgumentMarker>

    fun getCaptureStatus(
        type: CapturedTypeMarker
    ): CaptureStatus
    fun getCapturedLowerBound(marker: CapturedTypeMarker): d0_2
    fun getCapturedTypeConstructor(type: CapturedTypeMarker): NewCapturedTypeConstructor
    fun getClassDescriptor(descriptor: TypeParameterMarker): kotlin.reflect.jvm.internal.impl.descriptors.P_2?

    fun getLowerBoundIfFlexible(typeConstructor: TypeNode): P_2?

    fun getNullabilityFlags(typeMarker: TypeNode): Int
    /**
     * getParameter and getParameters yield TypeVarianceMarker values, which getVariance and
     * isTypeParameterOfType take back as input.
     */
    fun getParameter(type: TypeConstructorMarker, n: Int): TypeVarianceMarker

    fun getParameters(constructor: TypeConstructorMarker): List<TypeVarianceMarker>

    fun getSubstitutedType(type: TypeNode): TypeNode

    fun getSubtypeProjection(type: CaptureSource): z_2

    /**
     * The nullable return lets an implementation give null, which callers must tell apart from an
     * empty set.
     */
    fun getSupertypeSet(typeMarker: TypeMarker): Set<TypeNode>?

    fun getTypeArgumentCount(list: TypeArgumentListMarker): Int

    fun getParameterCount(constructor: TypeConstructorMarker): Int

    fun getTypeArgumentProjection(type: TypeMarker, index: Int): TypeArgumentMarker

    /**
     * The nullable result is a TypeArgumentListMarker, the same kind of value that getArgumentAt
     * and getTypeArgumentCount take, so callers check for null before indexing.
     */
    fun getTypeConstructor(type: TypeMarker): TypeArgumentListMarker?

    fun getTypeConstructorOf(subType: TypeMarker): kotlin.reflect.jvm.internal.impl.types.l_2

    fun getUpperBound(convert: TypeNode): A_2

    /**
     * This method returns a whole collection, getUpperBound returns one non-null value, and
     * getUpperBoundIfFlexible returns one nullable value.
     */
    fun getUpperBounds(constructor: TypeConstructorMarker): Collection<TypeNode>

    fun getUpperBoundIfFlexible(type: TypeMarker): P_2?

    fun getVariance(parameter: TypeVarianceMarker): TypeVariance
    /**
     * Variance is read from an argument here, while getVariance reads it from a parameter marker.
     */
    fun getVarianceOfArgument(type: TypeArgumentMarker): TypeVariance
    fun isAnyType(type: TypeMarker): Boolean
    fun isCapturedStub(type: TypeConstructorMarker): Boolean
    fun isCapturedMarker(type: CapturedTypeMarker): Boolean

    fun isClassTypeConstructor(typeConstructor: TypeConstructorMarker): Boolean

    fun isDefinitelyNotNullType(type: TypeNode): Boolean

    fun isDenotable(constructor: TypeConstructorMarker): Boolean
    fun isDynamicType(type: TypeNode): Boolean
    fun isError(typeConstructor: TypeNode): Boolean
    fun isFlexibleType(typeMarker: TypeMarker): Boolean
    fun isFunctionType(constructor: TypeConstructorMarker): Boolean
    fun isInlineClass(classOrType: TypeConstructorMarker): Boolean
    fun isInlineClassType(classOrType: CapturedTypeMarker): Boolean

    fun isIntersection(type: TypeMarker): Boolean

    fun isMarkedNullable(type: TypeNode): Boolean

    fun isNothing(type: TypeMarker): Boolean

    fun isPrimitiveType(typeConstructor: TypeConstructorMarker): Boolean

    fun isRawType(type: TypeMarker): Boolean
    fun isStarArgument(type: TypeArgumentMarker): Boolean

    fun isStarProjection(type: TypeMarker): Boolean

    fun isStubType(type: TypeMarker): Boolean
    fun isUnitType(type: TypeConstructorMarker): Boolean

    fun isTypeParameterOfType(parameter: TypeVarianceMarker, constructor: TypeConstructorMarker): Boolean

    fun isUnresolvedType(type: TypeMarker): Boolean

    fun lowerBound(type: TypeMarker): A_2

    /**
     * Of the three nullability helpers, only makeNotNullable is declared non-null.
     * makeDefinitelyNotNull and makeNullable may both return null.
     */
    fun makeDefinitelyNotNull(type: TypeArgumentMarker): d0_2?

    fun makeNotNullable(type: TypeNode): A_2

    fun makeNullable(type: TypeNode): A_2?

    fun toCapturedSubstitution(substitution: kotlin.reflect.jvm.internal.impl.resolve.calls.inference.b_2): U_2
    fun getCheckerContext(concrete: TypeMarker): kotlin.reflect.jvm.internal.impl.types.checker.c_2
    fun withNullability(subtype: TypeNode): d0_2
}
