-- One joint, held still by one clip and raised 2 m by the other; each action blends the two.
local function Held(y)
	return {
		{ TimeStamp = 0, Translation = { 0, y, 0 }, RotationAxis = { 0, 0, 1 }, RotationAngle = 0, Scale = { 1, 1, 1 } },
		{ TimeStamp = 10, Translation = { 0, y, 0 }, RotationAxis = { 0, 0, 1 }, RotationAngle = 0, Scale = { 1, 1, 1 } },
	}
end

local function Blend(lerpNormal)
	return { NodeType = "Lerp", LerpNormal = lerpNormal,
		InputA = { NodeType = "Leaf", AnimationClipName = "Still" },
		InputB = { NodeType = "Leaf", AnimationClipName = "Raised" } }
end

SpriteAnimation = {
	SkeletonRoot = { JointName = "Root", LocalTranslation = { 0, 0, 0 }, LocalRotationAxis = { 0, 0, 1 }, LocalRotationAngle = 0, LocalScale = { 1, 1, 1 } },
	AnimationClips = {
		{ ClipName = "Still", Loop = true, PlaybackRate = 1, JointKeyframes = { { JointReference = "Root", Keyframes = Held(0) } } },
		{ ClipName = "Raised", Loop = true, PlaybackRate = 1, JointKeyframes = { { JointReference = "Root", Keyframes = Held(2) } } },
	},
	Actions = {
		{ ActionName = "Idle", AnimationClipNames = { "Still", "Raised" }, BinaryBlendTreeRootNode = Blend(0), Transitions = { { ToActionName = "Raise", CrossfadeDuration = 0.5 } } },
		{ ActionName = "Raise", AnimationClipNames = { "Still", "Raised" }, BinaryBlendTreeRootNode = Blend(1), Transitions = {} },
	},
}
