#version 330 core
in vec2 tex_uv;
out vec4 colour;
uniform sampler2D atlas;

void main() {
    colour = texture(atlas, tex_uv);
}
