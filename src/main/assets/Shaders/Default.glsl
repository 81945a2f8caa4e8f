// The engine's GLSL program for the programmable pipeline (ForceFixedFunctionPipeline = false),
// in GLSLData's sections. Vertices arrive in world space; Material.Bind sends the textures
// (u_tex), their blend functions (u_blend: 0 replace, 1 source alpha, 2 modulate, 3 add) and
// their count (u_texCount).
ProgramName
Default
;;
VertexShader
uniform mat4 u_view_matrix;
uniform mat4 u_projection_matrix;
attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;
attribute vec2 a_texCoord1;
varying vec4 v_color;
varying vec2 v_texCoord0;
varying vec2 v_texCoord1;
void main()
{
	v_color = a_color;
	v_texCoord0 = a_texCoord0;
	v_texCoord1 = a_texCoord1;
	gl_Position = u_projection_matrix * u_view_matrix * a_position;
}
;;
FragmentShader
precision mediump float;
uniform sampler2D u_tex[2];
uniform int u_blend[2];
uniform int u_texCount;
varying vec4 v_color;
varying vec2 v_texCoord0;
varying vec2 v_texCoord1;
vec4 Blend(vec4 colour, vec4 texel, int blend)
{
	if (blend == 0)
		return texel;
	if (blend == 1)
		return vec4(mix(colour.rgb, texel.rgb, texel.a), colour.a);
	if (blend == 3)
		return vec4(colour.rgb + texel.rgb, colour.a * texel.a);
	return colour * texel;
}
void main()
{
	vec4 colour = v_color;
	if (u_texCount > 0)
		colour = Blend(colour, texture2D(u_tex[0], v_texCoord0), u_blend[0]);
	if (u_texCount > 1)
		colour = Blend(colour, texture2D(u_tex[1], v_texCoord1), u_blend[1]);
	gl_FragColor = colour;
}
;;
